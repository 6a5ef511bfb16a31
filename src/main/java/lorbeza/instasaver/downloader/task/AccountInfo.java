/*
 * Holds an account's name and id as strings, both null until set. Being Serializable, an instance
 * can pass through Java serialization whole.
 */
package lorbeza.instasaver.downloader.task;

import java.io.Serializable;

public class AccountInfo implements Serializable {
    private String accountName;
    private String accountId;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
