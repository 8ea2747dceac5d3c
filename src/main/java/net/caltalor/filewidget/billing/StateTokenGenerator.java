package net.caltalor.filewidget.billing;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.caltalor.filewidget.settings2.Settings;

/**
 * The premium state: a purchase stores the generated token in the settings, and premium holds while
 * the stored token equals a freshly generated one.
 */
public class StateTokenGenerator {

    private final Settings settings;

    public StateTokenGenerator(Settings settings) {
        this.settings = settings;
    }

    /**
     * A SHA-256 digest of the upgrade's product id, in hex.
     */
    public String generateState() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest("com.example.filewidget.upgrade".getBytes(Charset.forName("UTF-8")));
            StringBuilder token = new StringBuilder();
            for (byte b : digest) {
                token.append(String.format("%02x", b));
            }
            return token.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    public String getStoredToken() {
        return settings.getState();
    }

    /**
     * False clears the token, so the app is no longer premium.
     */
    public void storeToken(boolean premium) {
        settings.setState(premium ? generateState() : null);
    }
}
