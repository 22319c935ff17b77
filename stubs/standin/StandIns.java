// Stand-in for the hosts around the program (application server cell, administered servers, their databases and directory): starts them all in this JVM.
package standin;

import com.ibm.websphere.management.AdminClientFactory;
import com.ibm.websphere.management.AdminServiceFactory;
import com.ibm.websphere.wim.client.LocalServiceProvider;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;

import javax.management.MBeanServer;
import javax.naming.InitialContext;
import javax.sql.DataSource;

/**
 * Called once the JNDI data sources jdbc/connections and jdbc/cat are bound. The working folder is
 * the system property cat.cell.dir (default ./target/cell).
 */
public class StandIns {

    public static final String ADMIN_USER = "wasadmin";
    public static final String ADMIN_PASSWORD = "wasadmin";

    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        InitialContext jndi = new InitialContext();
        DataSource connections = (DataSource) jndi.lookup("jdbc/connections");
        Database.init(connections);

        Path dir = Paths.get(System.getProperty("cat.cell.dir", "./target/cell")).toAbsolutePath().normalize();
        MBeanServer cell = Cell.start(dir, connections);
        AdminClientFactory.setCell(cell, ADMIN_USER, ADMIN_PASSWORD);
        AdminServiceFactory.setLocalProcess(cell, "dmgr");

        Directory directory = new Directory(connections);
        LocalServiceProvider.setDirectory(directory);
        Jaas.install(ADMIN_USER, ADMIN_PASSWORD, directory);

        settings((DataSource) jndi.lookup("jdbc/cat"), Files.createDirectories(dir.resolve("cat")).toString());
        RestStandIn.start();
        started = true;
    }

    /** Runs db/cat-settings.sql; its parameters are the program's work folder, ${cat.rest.port} the REST stand-in's port. */
    private static void settings(DataSource cat, String workFolder) throws Exception {
        String script;
        try (InputStream in = StandIns.class.getResourceAsStream("db/cat-settings.sql")) {
            script = new String(in.readAllBytes(), StandardCharsets.UTF_8).replaceAll("(?m)^--.*$", "")
                    .replace("${cat.rest.port}", String.valueOf(Integer.getInteger("cat.rest.port", 9443)));
        }
        try (Connection c = cat.getConnection()) {
            for (String sql : script.split(";")) {
                if (!sql.isBlank()) {
                    try (PreparedStatement ps = c.prepareStatement(sql)) {
                        for (int i = 1; i <= ps.getParameterMetaData().getParameterCount(); i++) {
                            ps.setString(i, workFolder);
                        }
                        ps.execute();
                    }
                }
            }
        }
    }
}
