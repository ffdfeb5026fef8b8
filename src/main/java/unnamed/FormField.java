package unnamed;

import java.util.ArrayList;

/**
 * One field of a KYC document form: its hint, the text type ("numeric", "text", "alphanumeric"),
 * the pattern and length a text must have, the choices of a dropdown, the size limit of an image
 * in MB, whether it must be filled, and the message shown when it is not filled right.
 */
public class FormField {
    public String hint;
    public String type;
    public String regex;
    public int characterLimit;
    public ArrayList<String> dropdownOptions;
    public int uploadLimit;
    public boolean required;
    public String fieldErrorMessage;

    public String getHint() {
        return hint;
    }

    public String getType() {
        return type;
    }

    public String getRegex() {
        return regex;
    }

    public boolean hasRegex() {
        return regex != null && !regex.isEmpty();
    }

    public int getCharacterLimit() {
        return characterLimit;
    }

    public ArrayList<String> getDropdownOptions() {
        return dropdownOptions;
    }

    public int getUploadLimit() {
        return uploadLimit;
    }

    public boolean isRequired() {
        return required;
    }

    public String getFieldErrorMessage() {
        return fieldErrorMessage;
    }
}
