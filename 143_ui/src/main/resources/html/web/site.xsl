<?xml version="1.0" encoding="UTF-8"?>
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
<xsl:output method="html"/>
<xsl:template match="/site">
<html>
<head>
<title>Support Assistant repository</title>
<link rel="stylesheet" href="web/site.css" type="text/css"/>
</head>
<body>
<h1>Support Assistant repository</h1>
<table>
<tr><th>Feature</th><th>Version</th></tr>
<xsl:for-each select="feature">
<tr><td><a href="{@url}"><xsl:value-of select="@id"/></a></td><td><xsl:value-of select="@version"/></td></tr>
</xsl:for-each>
</table>
</body>
</html>
</xsl:template>
</xsl:stylesheet>
