<?xml version="1.0"?>
<!-- Page template: puts the page it is given (or, unstyled, the program's XML) in the site's page. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>

	<xsl:template match="/">
		<html>
			<head><title><xsl:value-of select="/html/head/title"/></title></head>
			<body>
				<div class="header">Demo web site</div>
				<xsl:choose>
					<xsl:when test="/html"><xsl:copy-of select="/html/body/node()"/></xsl:when>
					<xsl:otherwise><pre><xsl:copy-of select="/"/></pre></xsl:otherwise>
				</xsl:choose>
				<div class="footer">End of page</div>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
