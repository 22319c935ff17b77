<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
  <meta charset="UTF-8">
  <title>CAT - Login failed</title>
  <link rel="stylesheet" href="/cat/css/application.css">
</head>
<body>
  <h1>CAT</h1>
  <p class="loginError">Login failed. Please check your user name and password.</p>
  <form method="post" action="/cat/j_security_check">
    <label>User <input type="text" name="j_username" autofocus></label>
    <label>Password <input type="password" name="j_password"></label>
    <input type="submit" value="Login">
  </form>
  <p class="version">${version}</p>
</body>
</html>
