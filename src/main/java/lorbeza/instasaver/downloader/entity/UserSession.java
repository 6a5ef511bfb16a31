package lorbeza.instasaver.downloader.entity;

import java.io.Serializable;

/**
 * Serializable without a serialVersionUID, so field changes alter its serialized form.
 */
public class UserSession implements Serializable {
    private String token;
    private String userId;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
