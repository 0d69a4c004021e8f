/*
 * Option for the report tooltips (wz_tooltip.js): a tooltip shown with FOLLOWSCROLL stays in
 * place in the window while the page scrolls. The tooltips of wz_tooltip.js are fixed to the
 * window, so this file only makes sure the option name exists.
 */
if (typeof FOLLOWSCROLL == "undefined") {
	var FOLLOWSCROLL = "FOLLOWSCROLL";
}
