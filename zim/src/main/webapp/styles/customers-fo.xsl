<?xml version="1.0"?>
<!-- Turns the output of the demo program customersxml into XSL-FO (render=pdf makes it a PDF). -->
<xsl:stylesheet version="1.0" xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
		xmlns:fo="http://www.w3.org/1999/XSL/Format">
	<xsl:output method="xml"/>

	<xsl:template match="/customers">
		<fo:root>
			<fo:layout-master-set>
				<fo:simple-page-master master-name="page" page-height="29.7cm" page-width="21cm" margin="2cm">
					<fo:region-body/>
				</fo:simple-page-master>
			</fo:layout-master-set>
			<fo:page-sequence master-reference="page">
				<fo:flow flow-name="xsl-region-body">
					<fo:block font-size="16pt" space-after="12pt">Customers</fo:block>
					<xsl:for-each select="customer">
						<fo:block>
							<xsl:for-each select="*">
								<xsl:value-of select="."/>
								<xsl:if test="position() != last()"><xsl:text>, </xsl:text></xsl:if>
							</xsl:for-each>
						</fo:block>
					</xsl:for-each>
				</fo:flow>
			</fo:page-sequence>
		</fo:root>
	</xsl:template>
</xsl:stylesheet>
