<?xml version="1.0" encoding="UTF-8"?>
<!-- A saved chat transcript (XHTML) as plain text: the body's text, one line per innermost block,
     the parts of a line (sender, time, message) apart where nothing stands between them. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
   <xsl:output method="text" encoding="UTF-8"/>

   <xsl:template match="/">
      <xsl:apply-templates select="//*[local-name()='body']"/>
   </xsl:template>

   <xsl:template match="*[local-name()='script' or local-name()='style' or local-name()='head']"/>

   <xsl:template match="*[local-name()='br']">
      <xsl:text>&#10;</xsl:text>
   </xsl:template>

   <xsl:template match="*[local-name()='div' or local-name()='p' or local-name()='tr']">
      <xsl:apply-templates/>
      <xsl:if test="normalize-space(.) != '' and not(*[local-name()='div' or local-name()='p' or local-name()='tr'])">
         <xsl:text>&#10;</xsl:text>
      </xsl:if>
   </xsl:template>

   <xsl:template match="*[local-name()='span']">
      <xsl:apply-templates/>
      <xsl:if test="following-sibling::node()[1][self::*]">
         <xsl:text> </xsl:text>
      </xsl:if>
   </xsl:template>

   <xsl:template match="text()">
      <xsl:if test="normalize-space(.) != ''">
         <xsl:value-of select="."/>
      </xsl:if>
   </xsl:template>
</xsl:stylesheet>
