<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>CAT - Session ended</title></head>
<body>
  <p>Your session has ended. Please <a href="/cat/app/cat">log in again</a>.</p>
</body>
</html>
