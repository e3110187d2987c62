/*
 * Builds a mutual-TLS socket factory for the MQTT client from two BKS stores bundled as assets.
 * client.bks supplies the key and certificate offered to the server, and ca.bks supplies the
 * certificates the server must chain to. One password, pwd, opens both stores and the private key.
 * Any checked failure while loading or initialising is rethrown as MqttSecurityException, so
 * callers handle a single type.
 */
package app.bluetooth;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.eclipse.paho.client.mqttv3.MqttSecurityException;

public class SslSocketFactories {
    public static SSLSocketFactory createSslSocketFactory(Context context, String pwd) throws MqttSecurityException {
        try {
            // Certificate key file
            InputStream clientp12bks = context.getResources().getAssets().open("client.bks");
            // Client BKS key store
            KeyStore clientKeyStore = KeyStore.getInstance("BKS");
            // KeyStore.load throws IOException on a wrong password or a malformed file, which
            // lands in the catch below.
            clientKeyStore.load(clientp12bks, pwd.toCharArray());
            // Certificate key manager
            KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("X509");

            // The key password must match the private key entry's password, or init throws
            // UnrecoverableKeyException.
            keyManagerFactory.init(clientKeyStore, pwd.toCharArray());

            //Get certificate resources
            InputStream cacp12bks = context.getResources().getAssets().open("ca.bks");
            // CA BKS key store
            KeyStore caKeyStore = KeyStore.getInstance("BKS");
            caKeyStore.load(cacp12bks, pwd.toCharArray());
            // CA trust manager
            TrustManagerFactory tmf = TrustManagerFactory.getInstance("X509");
            tmf.init(caKeyStore);

            // configure SSLContext with client key and trusted server certificate
            SSLContext context1 = SSLContext.getInstance("TLSv1.2");
            // Client key managers and CA trust managers go in together; a null SecureRandom lets
            // the provider use its default source.
            context1.init(keyManagerFactory.getKeyManagers(), tmf.getTrustManagers(), null);
            return context1.getSocketFactory();
        } catch (KeyStoreException | CertificateException | IOException | NoSuchAlgorithmException | KeyManagementException | UnrecoverableKeyException e) {
            throw new MqttSecurityException(e);
        }
    }
}
