<?xml version="1.0" encoding="UTF-8"?>
<!-- A chat transcript for e-mail: the messages of divTranscript as rows of a table, which mail
     programs show as they are. With fullHTML=true a whole HTML page, else only the body's content. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
   <xsl:param name="fullHTML" select="'false'"/>
   <xsl:output method="html" encoding="UTF-8"/>

   <xsl:template match="/">
      <xsl:choose>
         <xsl:when test="$fullHTML = 'true'">
            <html>
               <head/>
               <body><xsl:apply-templates select="//*[local-name()='body']/node()"/></body>
            </html>
         </xsl:when>
         <xsl:otherwise>
            <xsl:apply-templates select="//*[local-name()='body']/node()"/>
         </xsl:otherwise>
      </xsl:choose>
   </xsl:template>

   <xsl:template match="*[local-name()='div'][@id='divTranscript']">
      <table border="0" cellspacing="0" cellpadding="2">
         <xsl:for-each select="*">
            <tr><td><xsl:apply-templates select="node()"/></td></tr>
         </xsl:for-each>
      </table>
   </xsl:template>

   <xsl:template match="*[local-name()='script']"/>

   <xsl:template match="*">
      <xsl:element name="{local-name()}">
         <xsl:apply-templates select="@*|node()"/>
      </xsl:element>
   </xsl:template>

   <xsl:template match="@*|text()">
      <xsl:copy/>
   </xsl:template>
</xsl:stylesheet>
