package co.belrador.rtc.models;

/**
 * the user information
 */
public class UserInfo {
    /**
     * The ID of the user
     */
    public int uid;

    /**
     * The user account
     */
    public String userAccount;
}
