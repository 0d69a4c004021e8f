/*
 * Wraps a distribution text held by Value together with the IDistribution parsed from it. parse
 * tokenizes the text, stores the result and rewrites the text into the canonical new-style form,
 * while a parse failure keeps the text and clears the distribution. Parsing runs on each changed
 * text and, lazily, in addNotify.
 */
package se.belbezo.ecolego.domain;

import java.text.ParseException;

import se.belbezo.ecolego.domain.parser.ParserUtil;
import se.belbezo.facilialib.domain.Value;
import se.belbezo.facilialib.util.Util;
import se.belbezo.math.common.DistributionParser;
import se.belbezo.math.stat.samp.IDistribution;

public class PDF extends Value {

	private IDistribution distribution;

	public PDF(PDF pdf) {
		// Copies only the text; the distribution is rebuilt when the copy is parsed.
		this(pdf.getUnparsedString());
	}

	public PDF(String unparsedString) {
		super(unparsedString);
	}

	public IDistribution getDistribution() {
		return distribution;
	}

	public void setDistribution(IDistribution distribution) {
		this.distribution = distribution;
	}

	public String getName() {
		return distribution != null ? distribution.getMetadata().getKey() : null;
	}

	@Override
	public void setUnparsedString(String s) {
		setUnparsedString(s, true);
	}

	public void setUnparsedString(String s, boolean parse) {
		// Unchanged text is ignored, which also ends the rewrite done inside parse.
		if (!Util.safeEquals(s, getUnparsedString())) {
			super.setUnparsedString(s);
			if (parse) {
				parse();
			}
		}
	}

	@Override
	public void addNotify() {
		super.addNotify();
		if (!isParsed()) {
			parse();
		}
	}

	private void parse() {
		try {
			final IDistribution dist = ParserUtil.tokenize(getUnparsedString());
			setDistribution(dist);
			// parse=false stores the canonical text without parsing it a second time.
			setUnparsedString(DistributionParser.createStringNewStyle(dist), false);
		} catch (ParseException pe) {
			setDistribution(null);
		}
	}

	public boolean isParsed() {
		return distribution != null;
	}
}
