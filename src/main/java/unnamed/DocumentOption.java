package unnamed;

import java.util.LinkedHashMap;

/**
 * One document the KYC form offers (an element of the GET_KYC_FORM reply's kycFormFields): its
 * name and type number, and its fields by kind, each a map from the key the field's value is sent
 * under to the field. The maps keep the server's order, which is the order the form shows them in.
 */
public class DocumentOption {
    public String docName;
    public int docType;
    public LinkedHashMap<String, FormField> textFields;
    public LinkedHashMap<String, FormField> dropdownFields;
    public LinkedHashMap<String, FormField> dateFields;
    public LinkedHashMap<String, FormField> imageFields;

    public String getDocName() {
        return docName;
    }

    public int getDocType() {
        return docType;
    }

    public LinkedHashMap<String, FormField> getTextFields() {
        return textFields;
    }

    public LinkedHashMap<String, FormField> getDropdownFields() {
        return dropdownFields;
    }

    public LinkedHashMap<String, FormField> getDateFields() {
        return dateFields;
    }

    public LinkedHashMap<String, FormField> getImageFields() {
        return imageFields;
    }

    public boolean hasTextFields() {
        return textFields != null && !textFields.isEmpty();
    }

    public boolean hasDropDownFields() {
        return dropdownFields != null && !dropdownFields.isEmpty();
    }

    public boolean hasDateFields() {
        return dateFields != null && !dateFields.isEmpty();
    }

    public boolean hasImageFields() {
        return imageFields != null && !imageFields.isEmpty();
    }
}
