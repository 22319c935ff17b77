// Stand-in for the application server cell (deployment manager and one application server with the administered applications): their MBeans in one MBeanServer.
package standin;

import com.ibm.websphere.management.repository.Document;
import com.ibm.websphere.management.repository.DocumentContentSource;
import com.ibm.websphere.management.repository.DocumentDigest;
import com.ibm.websphere.management.repository.RepositoryInputStream;
import com.ibm.websphere.scheduler.TaskStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.sql.DataSource;

/**
 * The cell Cell01: the deployment manager (node DmgrNode, process dmgr) holds the configuration
 * repository and the admin operations; the server server1 on node Node01 holds the schedulers, the
 * web applications and the applications' MBeans. The working folder holds the configuration
 * repository (cells/Cell01/LotusConnections-config, filled from the classpath folder
 * standin/cell/config on first start) and the content folders the variables point at.
 */
public class Cell {

    public static final String CELL = "Cell01";
    private static final String DMGR = "WebSphere:cell=" + CELL + ",node=DmgrNode,process=dmgr,";
    private static final String SERVER = "WebSphere:cell=" + CELL + ",node=Node01,process=server1,";

    /** Task status codes of this stand-in's schedulers. */
    static final int SCHEDULED = 1, SUSPENDED = 2, CANCELLED = 3;

    /** Per package of the project's MBean services: MBean name, or interface=MBean name where the name differs. */
    private static final String SERVICES = """
            activities: TrashCollectionService MemberService ActivityService ActivitiesMemberService AccessControlService ArchiveService ActivityMetricsService ActivitiesScheduledTask
            blogs: BlogsAdmin BlogsMetricsService BlogsMemberService
            dogear: LinkService DogearMetricsService DogearMemberService
            communities: CommunitiesAdminService CommunitiesMemberService ScheduledTaskService CommunitiesMetricsService
            files: FilesUtil FilesScheduler FilesObjectType FilesMetrics FilesMemberService FilesPolicy FilesLibrary
            forum: TrashCollectionServiceMBeanService=ForumTrashCollectionService MetricsService ForumsTopicsService ForumsService ForumsScheduledTask ForumsMemberService ForumsAccessControlService ForumMemberService
            homepage: HomepagePersonService HomepageMetricsService HomepageMemberService
            metrics: MetricsUsers MetricsScheduler
            news: OEmbedScheduledTask NewsScheduledTask NewsEmailDigest
            oauth: OAuthApplicationRegistration NewsOAuth2ConsumerService=NewsOAuth2ConsumerService
            profiles: ProfilesService ProfilesScheduledTask ProfilesMetricsService
            search: SearchService
            wikis: WikisScheduler WikisMetrics WikisMemberService WikisLibraries WikisPolicy
            """;

    /** Per scheduler (feature title): its tasks. */
    private static final String TASKS = """
            Activities: TrashRetention DailyDigest
            Blogs: RecommendationCount
            Communities: DeletedCommunityPurge
            Files: TrashPurge FileDownloadCount
            Forums: TrashRetention
            Homepage: NewsCleanup
            Metrics: DailyMetricsCollection
            News: DailyDigest WeeklyDigest
            Profiles: StatisticsCollection
            Search: NightlyOptimize
            Wikis: TrashPurge PageVisitCount
            """;

    /** Per web module of the applications: the module, its application and context root. */
    private static final String MODULES = """
            oawebui.war Activities /activities
            blogs.war Blogs /blogs
            dogear.webui.war Dogear /dogear
            connections.web.resources.war Common /connections/resources
            comm.web.war Communities /communities
            files.web.war Files /files
            forum.web.war Forums /forums
            iehs.war Help /help
            homepage.war Homepage /homepage
            lc.metrics.ui.war Metrics /metrics
            mobile.web.war Mobile /mobile
            mobile.admin.war MobileAdministration /mobileAdmin
            sn.moderation.ui.war Moderation /moderation
            news.web.war News /news
            lc.urlPreview.thumbnail.web.war URLPreview /connections/thumbnail
            lc.profiles.app.war Profiles /profiles
            lc.common.proxy.war Proxy /connections/proxy
            lconn.pushnotification.war PushNotification /push
            search.war Search /search
            lc.shindig.serverapi.war WidgetContainer /connections/opensocial
            wikis.web.war Wikis /wikis
            """;

    private static final String VERSION = "20191121-0000";

    /** Operations of the applications' MBeans without a handler, as "Name.operation[arguments]". */
    public static final List<String> CALLS = Collections.synchronizedList(new ArrayList<>());

    public static MBeanServer start(Path dir, DataSource db) throws Exception {
        // Here the MBeans of the deployment manager and of server1 all live in this one local
        // MBeanServer, so a single query sees both processes at once; in a real cell each process
        // has its own MBean server, and the deployment manager routes calls on to the others.
        MBeanServer server = MBeanServerFactory.newMBeanServer("WebSphere");
        copyConfiguration("cell/config", dir.resolve("cells/" + CELL + "/LotusConnections-config"));
        copyConfiguration("cell/content", dir.resolve("content"));
        server.registerMBean(OperationsMBean.of(new ConfigRepository(dir)), new ObjectName(DMGR + "type=ConfigRepository,name=repository"));
        server.registerMBean(OperationsMBean.of(new AdminOperations(dir)), new ObjectName(DMGR + "type=AdminOperations,name=AdminOperations"));

        Map<String, Scheduler> schedulers = new HashMap<>();
        for (String line : TASKS.split("\n")) {
            String[] f = line.split(":");
            // Each scheduler starts with its listed tasks, all with the status SCHEDULED. None of
            // them ever runs here, so only cancel changes a status. A real scheduler fires its
            // tasks and updates their status as they run.
            Scheduler scheduler = new Scheduler(f[1].trim().split(" "));
            schedulers.put(f[0], scheduler);
            server.registerMBean(OperationsMBean.of(scheduler), new ObjectName(SERVER + "type=WASScheduler,name=Scheduler_scheduler." + f[0]));
        }

        for (String line : MODULES.split("\n")) {
            String[] m = line.split(" ");
            String app = "Application=" + m[1] + ",J2EEApplication=" + m[1] + ",Server=server1";
            // Here the WebModule MBeans get the empty interface Module, so they expose no
            // attributes and no operations. Real WebModule MBeans are JSR-77 managed objects and
            // expose attributes such as the module's deployment descriptor.
            server.registerMBean(new OperationsMBean(Module.class, null), new ObjectName(SERVER + "type=WebModule,name=" + m[0] + "," + app));
            // The descriptor built here is a minimal application.xml that holds only the display
            // name and one web module with its context root. A real application returns its full
            // deployment descriptor.
            Application application = new Application("<application><display-name>" + m[1] + "</display-name><module><web><web-uri>" + m[0]
                    + "</web-uri><context-root>" + m[2] + "</context-root></web></module></application>");
            server.registerMBean(OperationsMBean.of(application), new ObjectName(SERVER + "type=Application,name=" + m[1]));
            server.registerMBean(OperationsMBean.of(application), new ObjectName(SERVER + "type=J2EEApplication,name=" + m[1]));
        }

        Handlers handlers = new Handlers(db, schedulers, dir);
        for (String line : SERVICES.split("\n")) {
            String[] p = line.split(": ");
            for (String service : p[1].split(" ")) {
                String[] s = service.split("=");
                String name = s[s.length - 1];
                Class<?> type = Class.forName("de.ralbevia.connections.adminui.service." + p[0] + "." + (s.length > 1 ? s[0] : s[0] + "MBeanService"));
                OperationsMBean bean = new OperationsMBean(type, (method, args) -> handlers.invoke(name, method, args));
                if (name.equals("BlogsAdmin")) {
                    bean.attributes().put("SiteFrontPageWeblogHandle", "home");
                }
                server.registerMBean(bean, new ObjectName(SERVER + "type=LotusConnections,name=" + name));
            }
        }
        return server;
    }

    /** Copies the files of a classpath folder (configuration, seeded content) that the target folder does not hold yet. */
    private static void copyConfiguration(String folder, Path target) throws Exception {
        Files.createDirectories(target);
        URI uri = Objects.requireNonNull(Cell.class.getResource(folder), "classpath folder standin/" + folder + " is missing").toURI();
        if (uri.getScheme().equals("jar")) {
            try {
                FileSystems.newFileSystem(uri, Map.of());
            } catch (FileSystemAlreadyExistsException e) {
                // opened before, Paths.get finds it
            }
        }
        Path source = Paths.get(uri);
        try (Stream<Path> files = Files.walk(source)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path copy = target.resolve(source.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(copy);
                } else if (!Files.exists(copy)) {
                    Files.copy(file, copy);
                }
            }
        }
    }

    interface Module {
    }

    /** The configuration repository of the cell: documents are files under the working folder. */
    public static class ConfigRepository {

        private final Path root;

        ConfigRepository(Path root) {
            this.root = root.toAbsolutePath().normalize();
        }

        public synchronized DocumentContentSource extract(String uri) throws IOException {
            Path file = file(uri);
            return new DocumentContentSource(new Document(uri, digest(file)), new RepositoryInputStream(file.toFile()));
        }

        /** Replaces the document if it is marked to overwrite or the digest it carries is that of the current version. */
        public synchronized DocumentDigest modify(DocumentContentSource content) throws IOException {
            Document document = content.getDocument();
            Path file = file(document.getURI());
            if (!document.isOverwrite() && Files.exists(file) && !digest(file).equals(document.getDigest())) {
                throw new IOException("Document " + document.getURI() + " has been changed since it was extracted.");
            }
            try (InputStream in = content.getSource()) {
                Files.write(file, in.readAllBytes());
            }
            return digest(file);
        }

        private Path file(String uri) {
            Path file = root.resolve(uri).normalize();
            if (!file.startsWith(root.resolve("cells"))) {
                throw new IllegalArgumentException("Not a repository document: " + uri);
            }
            return file;
        }

        private static DocumentDigest digest(Path file) throws IOException {
            try {
                return new DocumentDigest(MessageDigest.getInstance("SHA-1").digest(Files.readAllBytes(file)));
            } catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Variables of the cell: the applications' content folders and the install root, under the working folder. */
    public static class AdminOperations {

        /**
         * Only the six variable names set up in the constructor are known here, and each points
         * under the working folder. A real server resolves ${NAME} from the variables.xml files of
         * its cell, node and server scopes.
         */
        private final Map<String, String> variables = new HashMap<>();

        AdminOperations(Path dir) throws IOException {
            String[][] folders = { { "ACTIVITIES_CONTENT_DIR", "content/activities" }, { "BLOGS_CONTENT_DIR", "content/blogs" },
                    { "FILES_CONTENT_DIR", "content/files" }, { "FORUM_CONTENT_DIR", "content/forum" },
                    { "WIKIS_CONTENT_DIR", "content/wikis" }, { "USER_INSTALL_ROOT", "profiles/Dmgr01" } };
            for (String[] f : folders) {
                variables.put(f[0], Files.createDirectories(dir.resolve(f[1])).toAbsolutePath().normalize().toString());
            }
        }

        /** Replaces each ${NAME} of a known variable; unknown ones stay as written. */
        public String expandVariable(String text) {
            Matcher m = Pattern.compile("\\$\\{(\\w+)\\}").matcher(text);
            return m.replaceAll(r -> Matcher.quoteReplacement(variables.getOrDefault(r.group(1), r.group())));
        }
    }

    /** A scheduler of the server with its tasks, created when the cell starts. */
    public static class Scheduler {

        static class Task {
            final String id, name;
            final Date created = new Date();
            int status = SCHEDULED;

            Task(String id, String name) {
                this.id = id;
                this.name = name;
            }

            TaskStatus status() {
                // Every scheduled task reports the next local midnight as its next fire time,
                // whatever task it is, and a cancelled task reports none. A real scheduler
                // computes the next fire time from the task's own schedule.
                Date tomorrow = Date.from(LocalDate.now().plusDays(1).atStartOfDay(ZoneId.systemDefault()).toInstant());
                return new TaskStatus(id, name, status, created, status == SCHEDULED ? tomorrow : null);
            }
        }

        final List<Task> tasks = new ArrayList<>();

        Scheduler(String[] names) {
            for (String name : names) {
                tasks.add(new Task(Integer.toString(tasks.size() + 1), name));
            }
        }

        synchronized Task task(String name) {
            for (Task t : tasks) {
                if (t.name.equals(name)) {
                    return t;
                }
            }
            throw new IllegalArgumentException("No task " + name + " is scheduled.");
        }

        /** The tasks whose name matches the pattern (% any text, _ one character), from the given index on. */
        public synchronized TaskStatus[] findTasksByName(String pattern, Integer first, Integer max) {
            String regex = Pattern.quote(pattern).replace("%", "\\E.*\\Q").replace("_", "\\E.\\Q");
            return tasks.stream().filter(t -> t.name.matches(regex)).skip(first).limit(max).map(Task::status).toArray(TaskStatus[]::new);
        }

        public synchronized TaskStatus cancel(String taskId, Boolean purge) {
            for (Task t : tasks) {
                if (t.id.equals(taskId)) {
                    t.status = CANCELLED;
                    if (purge) {
                        tasks.remove(t);
                    }
                    return t.status();
                }
            }
            throw new IllegalArgumentException("No task with id " + taskId + ".");
        }
    }

    /** An application of the server: its build version and deployment descriptor. */
    public static class Application {

        private final String descriptor;

        Application(String descriptor) {
            this.descriptor = descriptor;
        }

        public String getImplementationVersion() {
            return VERSION;
        }

        public String getDeploymentDescriptor() {
            return descriptor;
        }
    }
}
