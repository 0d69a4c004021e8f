/*
 * Tooltips of the HTML report. The report writes
 *   onmouseover="Tip('html', TITLE, 'title', SHADOW, true, BGCOLOR, 'white', WIDTH, -400)"
 *   onmouseout="UnTip()"
 * Tip shows the html in a box next to the mouse pointer; options come as name/value pairs.
 * WIDTH > 0 is a fixed width, WIDTH < 0 a maximum width.
 */
var TITLE = "TITLE", SHADOW = "SHADOW", BGCOLOR = "BGCOLOR", WIDTH = "WIDTH";
var CENTERWINDOW = "CENTERWINDOW", FOLLOWSCROLL = "FOLLOWSCROLL";

var tipBox = null;
var tipOptions = {};
var tipMouseX = 0, tipMouseY = 0;

document.onmousemove = function(e) {
	e = e || window.event;
	tipMouseX = e.clientX;
	tipMouseY = e.clientY;
	tipPlace();
};

function Tip(html) {
	var opts = {};
	for (var i = 1; i + 1 < arguments.length; i += 2) {
		opts[arguments[i]] = arguments[i + 1];
	}
	tipOptions = opts;
	if (tipBox == null) {
		tipBox = document.createElement("div");
		tipBox.style.position = "fixed";
		tipBox.style.zIndex = "1000";
		tipBox.style.border = "1px solid #808080";
		tipBox.style.padding = "3px";
		tipBox.style.fontSize = "small";
		document.body.appendChild(tipBox);
	}
	var content = "";
	if (opts[TITLE]) {
		content += "<div style=\"font-weight:bold;background:#e0e0e0;padding:2px;margin-bottom:2px\">" + opts[TITLE] + "</div>";
	}
	tipBox.innerHTML = content + html;
	tipBox.style.background = opts[BGCOLOR] || "#ffffe1";
	tipBox.style.boxShadow = opts[SHADOW] ? "3px 3px 4px #a0a0a0" : "none";
	tipBox.style.width = "";
	tipBox.style.maxWidth = "";
	var w = opts[WIDTH];
	if (w > 0) {
		tipBox.style.width = w + "px";
	} else if (w < 0) {
		tipBox.style.maxWidth = (-w) + "px";
	}
	tipBox.style.display = "block";
	tipPlace();
}

function UnTip() {
	if (tipBox != null) {
		tipBox.style.display = "none";
	}
}

/* Next to the pointer, kept inside the window; centred when CENTERWINDOW is set. */
function tipPlace() {
	if (tipBox == null || tipBox.style.display == "none") {
		return;
	}
	var ww = window.innerWidth || document.documentElement.clientWidth;
	var wh = window.innerHeight || document.documentElement.clientHeight;
	var x, y;
	if (tipOptions[CENTERWINDOW]) {
		x = (ww - tipBox.offsetWidth) / 2;
		y = (wh - tipBox.offsetHeight) / 2;
	} else {
		x = Math.min(tipMouseX + 12, ww - tipBox.offsetWidth - 4);
		y = tipMouseY + 16;
		if (y + tipBox.offsetHeight > wh) {
			y = tipMouseY - tipBox.offsetHeight - 8;
		}
	}
	tipBox.style.left = Math.max(0, x) + "px";
	tipBox.style.top = Math.max(0, y) + "px";
}
