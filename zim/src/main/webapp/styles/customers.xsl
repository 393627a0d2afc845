<?xml version="1.0"?>
<!-- Turns the output of the demo program customersxml into an HTML table. -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform">
	<xsl:output method="html"/>

	<xsl:template match="/customers">
		<html>
			<head><title>Customers</title></head>
			<body>
				<h1>Customers</h1>
				<table border="1">
					<tr>
						<xsl:for-each select="customer[1]/*">
							<th><xsl:value-of select="local-name()"/></th>
						</xsl:for-each>
					</tr>
					<xsl:for-each select="customer">
						<tr>
							<xsl:for-each select="*">
								<td><xsl:value-of select="."/></td>
							</xsl:for-each>
						</tr>
					</xsl:for-each>
				</table>
			</body>
		</html>
	</xsl:template>
</xsl:stylesheet>
