package unnamed;

import java.util.ArrayList;

/**
 * The KYC and withdrawal rules of the app config the server sends (read with Gson, so each field
 * is named as its key). {@link AppConfigData} adds the rest of the config.
 */
public class BaseConfigData {
    /** Whether withdrawals above the limit need approved KYC. */
    public boolean enableKyc;
    /** Whether a bank account needs approved KYC. */
    public boolean enableKycForBank;
    /** Whether the withdraw screen nudges the user towards KYC. */
    public boolean kycNudgesEnabled;
    /** The withdrawal count at which KYC is asked for. */
    public int withdrawalCountForKyc;
    /** The largest withdrawal allowed without KYC. */
    public int withdrawalLimitWithoutKyc;
    /** The withdrawal methods offered, e.g. BANK, UPI, PAYTM. */
    public ArrayList<String> withdrawlOptions = new ArrayList<>();
    /** The documents accepted for KYC. */
    public ArrayList<String> kycDocumentsAllowed = new ArrayList<>();
    public String completeKycText = "";
    public String completeKycBeforeBankAccountText = "";
    public String completeKycWithdrawalLimitText = "";
    public String submitKycDocumentsListText = "";
    public String kycHintForUpi = "";
    /** The pattern a UPI id must match. */
    public String upiRegex;
}
