package unnamed;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.TypeAdapter;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

/**
 * The payment instruments a deposit can be paid with through Juspay, as the server lists them
 * ("juspay" of the payment config): each instrument has a type ("cards", "netbanking", "wallet",
 * "upi", or the app's own "quick" for the options used last), a title and its options. An option
 * names what the payment goes through (paymentMethod: a bank or wallet code, a UPI app's package)
 * with a name and logo; a card option carries the card's params.
 */
public class PaymentOptions {
    private ArrayList<Instrument> paymentInstruments = new ArrayList<>();

    public ArrayList<Instrument> getPaymentInstruments() {
        return paymentInstruments;
    }

    public void setPaymentInstruments(ArrayList<Instrument> paymentInstruments) {
        this.paymentInstruments = paymentInstruments;
    }

    public class Instrument {
        private String type;
        private String title;
        private ArrayList<Option> options;

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        /** The instrument's options; empty when it lists none. */
        public ArrayList<Option> getOptions() {
            if (options == null) {
                options = new ArrayList<>();
            }
            return options;
        }

        public void setOptions(ArrayList<Option> options) {
            this.options = options;
        }

        /** A new option of this instrument's type, for a payment that the list has no option for (a card). */
        public Option getNewOption() {
            Option option = new Option();
            option.setType(type);
            return option;
        }

        public static class Option {
            private String name;
            private String type;
            private String logo;
            private String paymentMethod;
            private boolean isQuickOption;
            @JsonAdapter(JsonObjectAdapter.class)
            private JSONObject params;

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getLogo() {
                return logo;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public String getPaymentMethod() {
                return paymentMethod;
            }

            /** Whether the option gets a row of its own in the instrument, not only in its full list. */
            public boolean isQuickOption() {
                return isQuickOption;
            }

            public JSONObject getParams() {
                return params;
            }

            public void setParams(JSONObject params) {
                this.params = params;
            }
        }
    }

    /** Reads and writes an option's params as the JSON object they are. */
    public static class JsonObjectAdapter extends TypeAdapter<JSONObject> {

        @Override
        public void write(JsonWriter out, JSONObject value) throws IOException {
            if (value == null) {
                out.nullValue();
            } else {
                out.jsonValue(value.toString());
            }
        }

        @Override
        public JSONObject read(JsonReader in) throws IOException {
            JsonElement element = JsonParser.parseReader(in);
            if (!element.isJsonObject()) {
                return null;
            }
            try {
                return new JSONObject(element.toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        }
    }
}
