// Stand-in for the DB2 data source of the administered servers: H2 (MODE=DB2) that reports a DB2 product name.
package standin;

import java.io.PrintWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.HexFormat;
import java.util.logging.Logger;

import javax.sql.DataSource;

import org.h2.jdbcx.JdbcDataSource;

/**
 * Wraps an H2 JdbcDataSource (final, so not extended); the container sets URL, user and password.
 * Its connections answer getDatabaseProductName() with a DB2 name, so the code takes its DB2 branches.
 * Binary id columns behave as DB2 CHAR FOR BIT DATA does for the JDBC driver: getString gives the
 * hex digits, and a hex string set on such a parameter is stored as its bytes.
 */
public class Db2DataSource implements DataSource {

	public static final String PRODUCT_NAME = "DB2/LINUXX8664 (H2 stand-in)";

	private final JdbcDataSource h2 = new JdbcDataSource();

	public void setURL(String url) {
		h2.setURL(url);
	}

	public void setUser(String user) {
		h2.setUser(user);
	}

	public void setPassword(String password) {
		h2.setPassword(password);
	}

	@Override
	public Connection getConnection() throws SQLException {
		return wrap(Connection.class, h2.getConnection());
	}

	@Override
	public Connection getConnection(String user, String password) throws SQLException {
		return wrap(Connection.class, h2.getConnection(user, password));
	}

	@Override
	public PrintWriter getLogWriter() {
		return h2.getLogWriter();
	}

	@Override
	public void setLogWriter(PrintWriter out) {
		h2.setLogWriter(out);
	}

	@Override
	public void setLoginTimeout(int seconds) {
		h2.setLoginTimeout(seconds);
	}

	@Override
	public int getLoginTimeout() {
		return h2.getLoginTimeout();
	}

	@Override
	public Logger getParentLogger() {
		return h2.getParentLogger();
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return iface.isInstance(this) ? iface.cast(this) : h2.unwrap(iface);
	}

	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return iface.isInstance(this) || h2.isWrapperFor(iface);
	}

	@SuppressWarnings("unchecked")
	private static <T> T wrap(Class<T> type, T target) {
		InvocationHandler handler = (proxy, method, args) -> {
			String name = method.getName();
			if (name.equals("unwrap") && ((Class<?>) args[0]).isInstance(proxy)) {
				return proxy;
			}
			if (name.equals("isWrapperFor") && ((Class<?>) args[0]).isInstance(proxy)) {
				return true;
			}
			if (name.equals("getDatabaseProductName")) {
				return PRODUCT_NAME;
			}
			if (name.equals("setString") && target instanceof PreparedStatement && args[1] instanceof String
					&& isBinary(((PreparedStatement) target).getParameterMetaData().getParameterType((Integer) args[0]))) {
				((PreparedStatement) target).setBytes((Integer) args[0], HexFormat.of().parseHex((String) args[1]));
				return null;
			}
			if (name.equals("getString") && target instanceof ResultSet) {
				ResultSetMetaData md = ((ResultSet) target).getMetaData();
				int column = args[0] instanceof Integer ? (Integer) args[0] : ((ResultSet) target).findColumn((String) args[0]);
				if (isBinary(md.getColumnType(column))) {
					byte[] bytes = ((ResultSet) target).getBytes(column);
					return bytes == null ? null : HexFormat.of().formatHex(bytes);
				}
			}
			Object result;
			try {
				result = method.invoke(target, args);
			} catch (InvocationTargetException e) {
				throw e.getCause();
			}
			Class<?> rt = method.getReturnType();
			if (rt == DatabaseMetaData.class || rt == Statement.class || rt == PreparedStatement.class || rt == ResultSet.class) {
				return result == null ? null : wrap((Class<Object>) rt, result);
			}
			return result;
		};
		return type.cast(Proxy.newProxyInstance(Db2DataSource.class.getClassLoader(), new Class<?>[] { type }, handler));
	}

	private static boolean isBinary(int sqlType) {
		return sqlType == Types.BINARY || sqlType == Types.VARBINARY;
	}
}
