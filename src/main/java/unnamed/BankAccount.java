package unnamed;

/**
 * The bank account the user types on the add-bank-account screen, before it is sent with
 * SUBMIT_BANK_DETAILS.
 */
public class BankAccount {
    private String accountHolderName;
    private String ifscCode;
    private String accountNumber;

    public String getAccountHolderName() {
        return accountHolderName;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public String getIfscCode() {
        return ifscCode;
    }

    public void setIfscCode(String ifscCode) {
        this.ifscCode = ifscCode;
    }

    public String getAccountNumber() {
        return accountNumber;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }
}
