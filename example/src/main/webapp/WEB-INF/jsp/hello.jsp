<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %>
<%@ page import="jp.telroro.common.http.WebBean" %>
<% WebBean webBean = (WebBean) request.getAttribute("webBean"); %>
<html>
<head><title><%= webBean.getSystemTitleName() %></title></head>
<body>
<p><%= webBean.dispMessages() %></p>
<form action="Hello.do" method="get">
  <input type="text" name="name" value="<%= webBean.txt("name") %>">
  <input type="submit" value="送信">
</form>
<p>こんにちは、<%= webBean.html("name") %> さん</p>
</body>
</html>
