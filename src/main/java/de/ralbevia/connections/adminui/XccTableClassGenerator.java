/*
 * Interactive command-line tool that writes Java source files describing database tables. For each
 * table name read from standard input it asks for a column count and that many column names,
 * builds the class text in one StringBuilder through writeClassfileHeader, writeTableColumn and
 * the fixed tail in generateFromTables, then saves it with writeToFile under src/main/java of the
 * working directory in the xcc.nativ package. Every generated class extends XccTable and uses the
 * schema XCC. Typing exit at the table prompt ends the loop.
 */
package de.ralbevia.connections.adminui;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Scanner;

public class XccTableClassGenerator {

  /**
   * Resolved against the working directory, so the tool must be started from the project root for
   * files to land in the source tree.
   */
  private static final String USER_DIR = System.getProperty("user.dir") + "/src/main/java";
  private static final String NEW_PACKAGE_BASE = "de.ralbevia.connections.adminui.xcc.nativ";
  private static final String NEWLINE = System.getProperty("line.separator");

  public static void main(String[] args) throws ClassNotFoundException, IOException {

    generateFromTables();
  }

  private static void generateFromTables() throws IOException {
    Scanner in = new Scanner(System.in);

    System.out.println("You can abort any time with 'exit'");
    String  input       = "";
    String  schema = "XCC";
    String packageName = NEW_PACKAGE_BASE;
    // The trailing dot lets the schema be prefixed directly to the table name, giving
    // XCC.USER_PROFILE.
    if(!schema.isEmpty())
      schema += ".";
    
    while (input != null && !"exit".equals(input)) {
      try {

        System.out.println("Enter table name:");
        String tableName = in.nextLine();
        input = tableName;
        if ("exit".equals(input)) {
          break;
        }
        if (tableName.isEmpty()) {
          continue;
        }
        // Keeps the first character and lowercases the rest: "USER_PROFILE" becomes
        // "User_profile". An empty name is skipped and the loop prompts again.
        String className = tableName.charAt(0) + tableName.substring(1).toLowerCase();
        StringBuilder sb = new StringBuilder();

        writeClassfileHeader(sb, packageName, className, schema, tableName);

        System.out.println("Enter number columns: ");
        // nextInt leaves the rest of its line unread, so the first nextLine below returns an empty
        // string; the blank-line check undoes i so that empty read is not counted as a column.
        int numberColumns = in.nextInt();
        System.out.println("Enter columns:");
        for (int i = 0; i < numberColumns; i++) {
          String col = in.nextLine();
          if (col.trim().isEmpty()) {
            i--;
          } else {
            writeTableColumn(sb, col);
          }
        }
        // instance is written before ALL_COLUMNS because static fields initialise in textual order
        // and ALL_COLUMNS reads instance; reversed, it would see null.
        sb.append("  public final static " + className + " instance = new " + className + "();" + NEWLINE + NEWLINE);
        sb.append("  /**" + NEWLINE
          + "   * List of all columns" + NEWLINE
          + "   */" + NEWLINE);
        sb.append("  public final static List<String> ALL_COLUMNS = instance.ALL_COLUMNS();" + NEWLINE + NEWLINE);
        // The generated getIdColumn returns ID, so one of the entered columns must be named ID or
        // the generated class won't compile.
        sb.append(
          "  @Override" + NEWLINE
          + "  protected String getIdColumn() {" + NEWLINE
          + "    return ID;" + NEWLINE
          + "  }" + NEWLINE + NEWLINE);
        sb.append(
          "  @Override" + NEWLINE
          + "  protected List<String> getAllColumns() {" + NEWLINE
          + "    return ALL_COLUMNS;" + NEWLINE
          + "  }" + NEWLINE + NEWLINE);
        sb.append(
          "  @Override" + NEWLINE
          + "  protected String getDefaultCar() {" + NEWLINE
          + "    return defaultChar;" + NEWLINE + "  }" + NEWLINE + NEWLINE);
        sb.append("}");


        writeToFile(sb, packageName, className);

      } catch (Exception e) {
        e.printStackTrace();
        // Discards the rest of the bad input, for example a non-numeric column count that made
        // nextInt throw, so the next prompt starts on a fresh line.
        in.nextLine();
      }
    }
  }

  private static void writeToFile(StringBuilder sb, String packageName, String className) throws IOException {

    File newJavadir = new File(USER_DIR, packageName.replace('.', File.separatorChar));
    if (!newJavadir.exists()) {
      // A failed mkdirs is only reported; the write below then fails as well and is reported in
      // turn.
      if (!newJavadir.mkdirs()) {
        System.out.println("Could not make dir " + newJavadir);
      }
    }
    System.out.println("package: " + packageName + ", dir: " + newJavadir);

    File f = new File(newJavadir, className + ".java");

    FileWriter fw = null;
    try {
      // FileWriter replaces an existing file of the same name, so rerunning for a table overwrites
      // its earlier class.
      fw = new FileWriter(f);
      fw.write(sb.toString());
    } catch (Exception e) {
      System.out.println("Could not write class file " + f);
    } finally {
      if (fw != null) {
        fw.close();
      }
    }
  }

  private static void writeClassfileHeader(StringBuilder sb, String packageName, String className, String scheme, String table) {
    sb = sb.append("package " + packageName + ";" + NEWLINE + NEWLINE);
    sb = sb.append("import java.util.List;" + NEWLINE);
    sb = sb.append("import de.ralbevia.connections.adminui.xcc.nativ.util.XccTable;" + NEWLINE + NEWLINE);

    sb.append("public class " + className + " extends XccTable {" + NEWLINE + NEWLINE);
    // The alias is the lowercased first letter of the class name; for USER_PROFILE, defaultChar is
    // u and TABLE becomes XCC.USER_PROFILE u.
    sb.append("  public final static String defaultChar = \"" + (className.charAt(0) + "").toLowerCase() + "\";" + NEWLINE + NEWLINE);
    sb.append("  public final static String TABLE = TABLE( defaultChar );" + NEWLINE + NEWLINE);
    sb.append("  public static String TABLE( String tableChar ) {" + NEWLINE);
    sb.append("    return \"" + scheme + table + " \" + tableChar;" + NEWLINE);
    sb.append("  }" + NEWLINE + NEWLINE);
  }

  private static void writeTableColumn(StringBuilder sb, String dbColumnName) {
    // Each column becomes a constant and a same-named method; with alias u, column ID gives the
    // constant u.ID, and a null or empty alias gives plain ID.
    sb.append("  public final static String " + dbColumnName + " = " + dbColumnName
      +                                      "( defaultChar );" + NEWLINE + NEWLINE);
    sb.append("  public static String " + dbColumnName + "( String tableChar ) {" + NEWLINE);
    // Double quotes in the name are escaped with a backslash so they stay inside the generated
    // string literal.
    sb.append("    return (tableChar != null && !tableChar.isEmpty() ? tableChar + \".\" : \"\") + \""
      + dbColumnName.replaceAll("\\\"", "\\\\\"") + "\";" + NEWLINE);
    sb.append("  }" + NEWLINE + NEWLINE);
  }
}
