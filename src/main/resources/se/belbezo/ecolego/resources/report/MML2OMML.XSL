<?xml version="1.0" encoding="UTF-8"?>
<!--
  MathML (presentation markup, as MMLTag writes it) to Office Math (OMML) for the Word report.
  Each mml:math becomes one m:oMath. The output starts with the XML declaration, which
  WordConvertUtil.transformMML2OMML cuts off before splicing the OMML into the document.

  mi, mn, mo, mtext, ms  -> m:r/m:t (mn, mo, mtext and ms upright)
  mrow, mstyle, mpadded  -> their children in sequence
  mfrac                  -> m:f (m:num, m:den)
  msup, msub, msubsup    -> m:sSup, m:sSub, m:sSubSup
  msqrt, mroot           -> m:rad (m:deg hidden for msqrt)
  mfenced                -> m:d (m:begChr, m:endChr, m:sepChr from open, close, separators)
  munder, mover          -> m:limLow, m:limUpp
  munderover             -> m:limLow in m:limUpp
  mmultiscripts          -> m:sPre for the prescripts around the base (with its postscripts)
  mtable                 -> m:m (m:mr rows of m:e cells)
  mspace                 -> a blank run; mphantom, none and mprescripts -> nothing
-->
<xsl:stylesheet version="1.0"
	xmlns:xsl="http://www.w3.org/1999/XSL/Transform"
	xmlns:mml="http://www.w3.org/1998/Math/MathML"
	xmlns:m="http://schemas.openxmlformats.org/officeDocument/2006/math"
	exclude-result-prefixes="mml">

	<xsl:output method="xml" encoding="UTF-8" omit-xml-declaration="no" indent="no"/>

	<xsl:strip-space elements="*"/>
	<xsl:preserve-space elements="mml:mi mml:mn mml:mo mml:mtext mml:ms"/>

	<!-- One m:oMath for each math element; a fragment without math is taken as one formula. -->
	<xsl:template match="/">
		<xsl:choose>
			<xsl:when test="//mml:math">
				<xsl:for-each select="//mml:math[not(ancestor::mml:math)]">
					<m:oMath>
						<xsl:apply-templates/>
					</m:oMath>
				</xsl:for-each>
			</xsl:when>
			<xsl:otherwise>
				<m:oMath>
					<xsl:apply-templates/>
				</m:oMath>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- Text runs -->

	<xsl:template name="run">
		<xsl:param name="upright" select="false()"/>
		<xsl:variable name="text" select="normalize-space(.)"/>
		<xsl:if test="string-length(.) &gt; 0">
			<m:r>
				<xsl:if test="$upright">
					<m:rPr>
						<m:sty m:val="p"/>
					</m:rPr>
				</xsl:if>
				<m:t xml:space="preserve"><xsl:choose>
						<xsl:when test="string-length($text) &gt; 0"><xsl:value-of select="$text"/></xsl:when>
						<xsl:otherwise><xsl:text> </xsl:text></xsl:otherwise>
					</xsl:choose></m:t>
			</m:r>
		</xsl:if>
	</xsl:template>

	<xsl:template match="mml:mi">
		<xsl:call-template name="run">
			<xsl:with-param name="upright" select="@mathvariant = 'normal'"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="mml:mn | mml:mo | mml:mtext">
		<xsl:call-template name="run">
			<xsl:with-param name="upright" select="true()"/>
		</xsl:call-template>
	</xsl:template>

	<xsl:template match="mml:ms">
		<m:r>
			<m:rPr>
				<m:sty m:val="p"/>
			</m:rPr>
			<m:t xml:space="preserve">"<xsl:value-of select="."/>"</m:t>
		</m:r>
	</xsl:template>

	<xsl:template match="mml:mspace">
		<m:r>
			<m:t xml:space="preserve"><xsl:text> </xsl:text></m:t>
		</m:r>
	</xsl:template>

	<xsl:template match="mml:mphantom | mml:none | mml:mprescripts | mml:annotation | mml:annotation-xml"/>

	<!-- Grouping: the children in sequence -->

	<xsl:template match="mml:mrow | mml:mstyle | mml:mpadded | mml:merror | mml:menclose">
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="mml:semantics">
		<xsl:apply-templates select="*[1]"/>
	</xsl:template>

	<!-- Fractions, scripts and roots -->

	<xsl:template match="mml:mfrac">
		<m:f>
			<xsl:if test="@linethickness = '0' or @linethickness = '0px'">
				<m:fPr>
					<m:type m:val="noBar"/>
				</m:fPr>
			</xsl:if>
			<m:num>
				<xsl:apply-templates select="*[1]"/>
			</m:num>
			<m:den>
				<xsl:apply-templates select="*[2]"/>
			</m:den>
		</m:f>
	</xsl:template>

	<xsl:template match="mml:msup">
		<m:sSup>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
			<m:sup>
				<xsl:apply-templates select="*[2]"/>
			</m:sup>
		</m:sSup>
	</xsl:template>

	<xsl:template match="mml:msub">
		<m:sSub>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
			<m:sub>
				<xsl:apply-templates select="*[2]"/>
			</m:sub>
		</m:sSub>
	</xsl:template>

	<xsl:template match="mml:msubsup">
		<m:sSubSup>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
			<m:sub>
				<xsl:apply-templates select="*[2]"/>
			</m:sub>
			<m:sup>
				<xsl:apply-templates select="*[3]"/>
			</m:sup>
		</m:sSubSup>
	</xsl:template>

	<xsl:template match="mml:msqrt">
		<m:rad>
			<m:radPr>
				<m:degHide m:val="1"/>
			</m:radPr>
			<m:deg/>
			<m:e>
				<xsl:apply-templates/>
			</m:e>
		</m:rad>
	</xsl:template>

	<xsl:template match="mml:mroot">
		<m:rad>
			<m:deg>
				<xsl:apply-templates select="*[2]"/>
			</m:deg>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
		</m:rad>
	</xsl:template>

	<!-- Fences: each child is one m:e; separators come from the separators attribute -->

	<xsl:template match="mml:mfenced">
		<xsl:variable name="open">
			<xsl:choose>
				<xsl:when test="@open"><xsl:value-of select="@open"/></xsl:when>
				<xsl:otherwise>(</xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<xsl:variable name="close">
			<xsl:choose>
				<xsl:when test="@close"><xsl:value-of select="@close"/></xsl:when>
				<xsl:otherwise>)</xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<xsl:variable name="separators">
			<xsl:choose>
				<xsl:when test="@separators"><xsl:value-of select="normalize-space(@separators)"/></xsl:when>
				<xsl:otherwise>,</xsl:otherwise>
			</xsl:choose>
		</xsl:variable>
		<m:d>
			<m:dPr>
				<m:begChr m:val="{$open}"/>
				<m:sepChr m:val="{substring($separators, 1, 1)}"/>
				<m:endChr m:val="{$close}"/>
			</m:dPr>
			<xsl:for-each select="*">
				<m:e>
					<xsl:apply-templates select="."/>
				</m:e>
			</xsl:for-each>
			<xsl:if test="not(*)">
				<m:e/>
			</xsl:if>
		</m:d>
	</xsl:template>

	<!-- Under and over scripts -->

	<xsl:template match="mml:munder">
		<m:limLow>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
			<m:lim>
				<xsl:apply-templates select="*[2]"/>
			</m:lim>
		</m:limLow>
	</xsl:template>

	<xsl:template match="mml:mover">
		<m:limUpp>
			<m:e>
				<xsl:apply-templates select="*[1]"/>
			</m:e>
			<m:lim>
				<xsl:apply-templates select="*[2]"/>
			</m:lim>
		</m:limUpp>
	</xsl:template>

	<xsl:template match="mml:munderover">
		<m:limUpp>
			<m:e>
				<m:limLow>
					<m:e>
						<xsl:apply-templates select="*[1]"/>
					</m:e>
					<m:lim>
						<xsl:apply-templates select="*[2]"/>
					</m:lim>
				</m:limLow>
			</m:e>
			<m:lim>
				<xsl:apply-templates select="*[3]"/>
			</m:lim>
		</m:limUpp>
	</xsl:template>

	<!-- Prescripts: base (with its postscripts), mprescripts, then subscript/superscript pairs -->

	<xsl:template match="mml:mmultiscripts">
		<xsl:variable name="pre" select="mml:mprescripts"/>
		<xsl:variable name="postSub" select="*[2][not(self::mml:mprescripts)]"/>
		<xsl:variable name="postSup" select="*[3][not(self::mml:mprescripts)][not(preceding-sibling::mml:mprescripts)]"/>
		<xsl:choose>
			<xsl:when test="$pre">
				<m:sPre>
					<m:sub>
						<xsl:apply-templates select="$pre/following-sibling::*[1]"/>
					</m:sub>
					<m:sup>
						<xsl:apply-templates select="$pre/following-sibling::*[2]"/>
					</m:sup>
					<m:e>
						<xsl:call-template name="multiscriptsBase">
							<xsl:with-param name="postSub" select="$postSub"/>
							<xsl:with-param name="postSup" select="$postSup"/>
						</xsl:call-template>
					</m:e>
				</m:sPre>
			</xsl:when>
			<xsl:otherwise>
				<xsl:call-template name="multiscriptsBase">
					<xsl:with-param name="postSub" select="$postSub"/>
					<xsl:with-param name="postSup" select="$postSup"/>
				</xsl:call-template>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<xsl:template name="multiscriptsBase">
		<xsl:param name="postSub"/>
		<xsl:param name="postSup"/>
		<xsl:choose>
			<xsl:when test="$postSub[not(self::mml:none)] or $postSup[not(self::mml:none)]">
				<m:sSubSup>
					<m:e>
						<xsl:apply-templates select="*[1]"/>
					</m:e>
					<m:sub>
						<xsl:apply-templates select="$postSub"/>
					</m:sub>
					<m:sup>
						<xsl:apply-templates select="$postSup"/>
					</m:sup>
				</m:sSubSup>
			</xsl:when>
			<xsl:otherwise>
				<xsl:apply-templates select="*[1]"/>
			</xsl:otherwise>
		</xsl:choose>
	</xsl:template>

	<!-- Tables: one m:mr per row, one m:e per cell -->

	<xsl:template match="mml:mtable">
		<m:m>
			<xsl:for-each select="mml:mtr | mml:mlabeledtr">
				<m:mr>
					<xsl:for-each select="mml:mtd">
						<m:e>
							<xsl:apply-templates/>
						</m:e>
					</xsl:for-each>
				</m:mr>
			</xsl:for-each>
		</m:m>
	</xsl:template>

	<!-- Anything else: its children -->

	<xsl:template match="*">
		<xsl:apply-templates/>
	</xsl:template>

	<xsl:template match="text()"/>

</xsl:stylesheet>
