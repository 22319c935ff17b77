<%@ page contentType="text/html; charset=UTF-8" session="false" %>
<%
    // Form logout of the application server: ends the session and goes to logoutExitPage on this server.
    javax.servlet.http.HttpSession s = request.getSession(false);
    if (s != null) {
        s.invalidate();
    }
    request.logout();
    String exitPage = request.getParameter("logoutExitPage");
    if (exitPage == null) {
        exitPage = "/cat/app/login";
    }
    response.sendRedirect(exitPage);
%>
