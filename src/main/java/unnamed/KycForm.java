/*
 * Holds KYC form fields either as a parsed list or as Base64-encoded JSON text. getKycFormFields
 * decodes and caches the list on first use.
 */
package unnamed;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.lang.reflect.Type;
import java.util.ArrayList;

@Instrumented
public class KycForm extends BaseModel {
    public ArrayList<DocumentOption> kycFormFields;
    public String kycForm = "";

    public ArrayList<DocumentOption> getKycFormFields() {
        // A list already parsed or assigned wins over the encoded text.
        if(this.kycFormFields != null){
            return this.kycFormFields;
        }
        if(this.kycForm != null && !this.kycForm.isEmpty()) {
            return getKycform();
        }
        // Reached when both the list and the text are null or empty, including the default empty
        // kycForm, so the result is null.
        return this.kycFormFields;
    }

    private ArrayList<DocumentOption> getKycform(){
        try{
            // Chain: Base64 text to UTF-8 JSON, then Gson into a DocumentOption list, which is
            // stored so later calls skip decoding.
            byte[] data = Base64.decode(this.kycForm, Base64.DEFAULT);
            String text = new String(data, "UTF-8");
            Type type = new TypeToken<ArrayList<DocumentOption>>() {}.getType();
            this.kycFormFields = GsonInstrumentation.fromJson(new Gson(), text, type);
            return this.kycFormFields;
        } catch(Exception e) {
            // Any decode or parse failure is reported and yields null. The field stays unset, so
            // the next call decodes again.
            ErrorReporter.report(e);
            return null;

        }

    }

}
