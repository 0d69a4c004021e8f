/*
 * Option for the report tooltips (wz_tooltip.js): Tip(html, CENTERWINDOW, true) shows the
 * tooltip in the middle of the window instead of next to the pointer. The placement is done by
 * tipPlace in wz_tooltip.js; this file only makes sure the option name exists.
 */
if (typeof CENTERWINDOW == "undefined") {
	var CENTERWINDOW = "CENTERWINDOW";
}
