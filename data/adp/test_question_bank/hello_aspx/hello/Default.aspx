<%@ Page Language="C#" %>
<html><body><%= "" %></body></html>
