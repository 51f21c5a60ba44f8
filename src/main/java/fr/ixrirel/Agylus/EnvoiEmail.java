/*
 * Sends a plain-text UTF-8 mail over SMTP from a new background thread, so sendMail returns at
 * once and the caller never learns whether the mail left. Host, port, account and password are
 * read from the app's private preferences on the calling thread, which needs appAgylus.onCreate to
 * have set the context. The worker then builds a jakarta.mail session, asks for authentication
 * only when a password is stored, and sends; any failure is only printed.
 */
package fr.ixrirel.Agylus;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

import jakarta.mail.Authenticator;
import jakarta.mail.Message;
import jakarta.mail.PasswordAuthentication;
import jakarta.mail.Session;
import jakarta.mail.Transport;
import jakarta.mail.internet.InternetAddress;
import jakarta.mail.internet.MimeMessage;

/**
 * Envoi d'un mail par SMTP. Le serveur, le port et le compte sont des réglages de l'application
 * (préférences SingletonATEC.KEY_SHARED_PREF_AGYLUS), par défaut un serveur SMTP sur cette machine.
 */
public class EnvoiEmail {

    public static final String PREF_SMTP_HOTE = "fr.atec.android.Agylus.SmtpHote";
    public static final String PREF_SMTP_PORT = "fr.atec.android.Agylus.SmtpPort";
    public static final String PREF_SMTP_COMPTE = "fr.atec.android.Agylus.SmtpCompte";
    public static final String PREF_SMTP_MOT_DE_PASSE = "fr.atec.android.Agylus.SmtpMotDePasse";

    /**
     * L'envoi se fait sur un thread à part : le réseau n'est pas permis sur le thread principal.
     */
    public void sendMail(final String to, final String subject, final String body) {
        // The settings are read before the thread starts, and the worker sees only these final
        // copies.
        SharedPreferences pref = appAgylus.getContext().getSharedPreferences(SingletonATEC.KEY_SHARED_PREF_AGYLUS, Context.MODE_PRIVATE);
        // With nothing stored, mail goes to localhost:3025 from agylus@localhost.
        final String hote = pref.getString(PREF_SMTP_HOTE, "localhost");
        final String port = pref.getString(PREF_SMTP_PORT, "3025");
        final String compte = pref.getString(PREF_SMTP_COMPTE, "agylus@localhost");
        final String motDePasse = pref.getString(PREF_SMTP_MOT_DE_PASSE, "");

        new Thread(new Runnable() {
            @Override
            public void run() {
                Properties props = new Properties();
                props.put("mail.smtp.host", hote);
                props.put("mail.smtp.port", port);
                // "true" only for a non-empty password; with the empty default the authenticator
                // is still registered but the session is not told to log in.
                props.put("mail.smtp.auth", String.valueOf(!motDePasse.isEmpty()));
                Session session = Session.getInstance(props, new Authenticator() {
                    @Override
                    protected PasswordAuthentication getPasswordAuthentication() {
                        // The login account is the same one used as the sender below.
                        return new PasswordAuthentication(compte, motDePasse);
                    }
                });
                try {
                    MimeMessage message = new MimeMessage(session);
                    message.setFrom(new InternetAddress(compte));
                    // InternetAddress.parse accepts a comma-separated list, so one call can
                    // address several recipients.
                    message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
                    message.setSubject(subject, "UTF-8");
                    message.setText(body, "UTF-8");
                    // Transport.send blocks while it connects, sends and closes, which is why it
                    // runs off the calling thread.
                    Transport.send(message);
                } catch (Exception e) {
                    // A bad address or an unreachable server ends the thread here, with no retry
                    // and no callback.
                    e.printStackTrace();
                }
            }
        }).start();
    }
}
