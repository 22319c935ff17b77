// Stand-in for the application server's JAAS logins: DefaultPrincipalMapping (auth data aliases) and WSLogin (user registry).
package standin;

import com.sun.security.auth.UserPrincipal;

import java.security.Principal;
import java.util.Map;

import javax.resource.spi.security.PasswordCredential;
import javax.security.auth.Subject;
import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.NameCallback;
import javax.security.auth.callback.PasswordCallback;
import javax.security.auth.login.AppConfigurationEntry;
import javax.security.auth.login.AppConfigurationEntry.LoginModuleControlFlag;
import javax.security.auth.login.Configuration;
import javax.security.auth.login.FailedLoginException;
import javax.security.auth.login.LoginException;
import javax.security.auth.spi.LoginModule;

/**
 * The login configuration of the JVM: the two entries of the application server; other names go to
 * the configuration that was in place before.
 */
public class Jaas extends Configuration {

    /** The auth data alias of the cell administrator. */
    public static final String ADMIN_ALIAS = "connectionsAdmin";

    private static String adminUser;
    private static String adminPassword;
    private static Directory directory;

    private final Configuration previous;

    private Jaas(Configuration previous) {
        this.previous = previous;
    }

    public static synchronized void install(String user, String password, Directory users) {
        adminUser = user;
        adminPassword = password;
        directory = users;
        Configuration before = null;
        try {
            before = Configuration.getConfiguration();
        } catch (SecurityException e) {
            // no login configuration was set up before
        }
        Configuration.setConfiguration(new Jaas(before));
    }

    @Override
    public AppConfigurationEntry[] getAppConfigurationEntry(String name) {
        Class<?> module = name.equals("DefaultPrincipalMapping") ? MappingLogin.class : name.equals("WSLogin") ? RegistryLogin.class : null;
        if (module == null) {
            return previous == null ? null : previous.getAppConfigurationEntry(name);
        }
        return new AppConfigurationEntry[] { new AppConfigurationEntry(module.getName(), LoginModuleControlFlag.REQUIRED, Map.of()) };
    }

    /** Common part of the two logins: asks the callbacks, and adds the credential or principal on commit. */
    abstract static class Login implements LoginModule {

        private Subject subject;
        private CallbackHandler handler;
        private Object granted;

        public void initialize(Subject subject, CallbackHandler handler, Map<String, ?> sharedState, Map<String, ?> options) {
            this.subject = subject;
            this.handler = handler;
        }

        /** The credential (PasswordCredential) or principal the callbacks' answers give; null if they give none. */
        abstract Object grant(Callback[] answered) throws Exception;

        abstract Callback[] callbacks();

        public boolean login() throws LoginException {
            try {
                Callback[] callbacks = callbacks();
                handler.handle(callbacks);
                granted = grant(callbacks);
            } catch (Exception e) {
                throw (LoginException) new LoginException(e.getMessage()).initCause(e);
            }
            if (granted == null) {
                throw new FailedLoginException("Login refused.");
            }
            return true;
        }

        public boolean commit() {
            if (granted instanceof Principal) {
                subject.getPrincipals().add((Principal) granted);
            } else {
                subject.getPrivateCredentials().add(granted);
            }
            return true;
        }

        public boolean abort() {
            granted = null;
            return true;
        }

        public boolean logout() {
            subject.getPrincipals().remove(granted);
            subject.getPrivateCredentials().remove(granted);
            return true;
        }
    }

    /** The user and password of the auth data alias the NameCallback names. */
    public static class MappingLogin extends Login {

        Callback[] callbacks() {
            return new Callback[] { new NameCallback("alias") };
        }

        Object grant(Callback[] answered) {
            return ADMIN_ALIAS.equals(((NameCallback) answered[0]).getName()) ? new PasswordCredential(adminUser, adminPassword.toCharArray()) : null;
        }
    }

    /** A principal for the cell administrator or a person of the directory with the right password. */
    public static class RegistryLogin extends Login {

        Callback[] callbacks() {
            return new Callback[] { new NameCallback("user"), new PasswordCallback("password", false) };
        }

        Object grant(Callback[] answered) throws Exception {
            String name = ((NameCallback) answered[0]).getName();
            char[] password = ((PasswordCallback) answered[1]).getPassword();
            String pw = password == null ? null : new String(password);
            if (adminUser.equals(name) && adminPassword.equals(pw)) {
                return new UserPrincipal(name);
            }
            String uniqueName = directory.authenticate(name, pw);
            return uniqueName == null ? null : new UserPrincipal(uniqueName);
        }
    }
}
