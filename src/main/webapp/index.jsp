<% response.sendRedirect("app/cat"); %>
