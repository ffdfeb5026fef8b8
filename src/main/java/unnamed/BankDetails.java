package unnamed;

/**
 * The bank account the server keeps for withdrawals (read with Gson from the user details and the
 * SUBMIT_BANK_DETAILS reply): holder, IFSC, account number and the bank's name.
 */
public class BankDetails {
    public String accountHolderName;
    public String ifscCode;
    public String accountNumber;
    public String bankName;

    public String getAccountNumber() {
        return accountNumber;
    }

    public String getBankName() {
        return bankName;
    }
}
