package unnamed;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * The reply to GET_USER_DETAILS, as REST returns it and as the server pushes it after a change:
 * success or the error, and the signed-in user's details. The application keeps the last one
 * (userData) for every screen that shows the balance or checks the user's state. Read with Gson,
 * so each field is named as its key.
 */
public class UserResponse {
    public boolean success;
    public String error;
    public UserDetail userDetail;

    public boolean isSuccess() {
        return success;
    }

    public String getError() {
        return error;
    }

    public UserDetail getUserDetail() {
        return userDetail;
    }

    /** The user: identity, the three balances, KYC and payout details, and account flags. */
    public static class UserDetail {
        @SerializedName(value = "_id", alternate = {"uid"})
        public String uid;
        public String name;
        public String email;
        /** With its country code, e.g. +919876543210; empty or null while none is verified. */
        public String phone;
        public String language;
        public String referralCode;
        /** The referral code the user redeemed; null while none. */
        public String referredBy;
        /** Winnings, which can be withdrawn. */
        public double actualCoins;
        /** Deposits, play only. */
        public double addedCoins;
        /** Bonus, play only. */
        public double bonusCoins;
        public KycStatus kycStatus;
        /** NOT_ASKED, APPROVED, ... */
        public String appUsagePermission;
        public boolean tncUpdatedSinceLastAcceptance;
        public boolean isFirstDeposit;
        public String upiId;
        public BankDetails bankDetails;
        /** Why the bank account was de-linked, when it was. */
        public JsonObject bankDelinkMessage;
        public int withdrawalCount;
        public Integer minWithdrawal;
        public Integer maxWithdrawal;

        public String getUid() {
            return uid;
        }

        public String getName() {
            return name;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getLanguagePreference() {
            return language;
        }

        public String getReferralCode() {
            return referralCode;
        }

        public String getReferredBy() {
            return referredBy;
        }

        public double getActualCoins() {
            return actualCoins;
        }

        public double getAddedCoins() {
            return addedCoins;
        }

        public double getBonusCoins() {
            return bonusCoins;
        }

        public KycStatus getKycStatus() {
            return kycStatus;
        }

        public void setKycStatus(KycStatus kycStatus) {
            this.kycStatus = kycStatus;
        }

        public String getAppUsagePermission() {
            return appUsagePermission;
        }

        public void setAppUsagePermission(String appUsagePermission) {
            this.appUsagePermission = appUsagePermission;
        }

        public boolean isTncUpdatedSinceLastAcceptance() {
            return tncUpdatedSinceLastAcceptance;
        }

        public boolean isFirstDeposit() {
            return isFirstDeposit;
        }

        public String getUpiId() {
            return upiId;
        }

        public void setUpiId(String upiId) {
            this.upiId = upiId;
        }

        public BankDetails getBankDetails() {
            return bankDetails;
        }

        public void setBankDetails(BankDetails bankDetails) {
            this.bankDetails = bankDetails;
        }

        public JsonObject getBankDelinkMessage() {
            return bankDelinkMessage;
        }

        public int getWithdrawalCount() {
            return withdrawalCount;
        }

        public Integer getMinWithdrawal() {
            return minWithdrawal;
        }

        public Integer getMaxWithdrawal() {
            return maxWithdrawal;
        }
    }
}
