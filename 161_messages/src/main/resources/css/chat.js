// Functions of the meeting chat transcript page, called through Browser.execute by
// StyledBrowserWidget and BrowserChatTranscript; the messages sit in div#divTranscript.
function gotoEnd() {
	window.scrollTo(0, document.body.scrollHeight);
}

function setscroll() {
	gotoEnd();
}

function resize() {
	gotoEnd();
}

function resizeNewChat() {
	gotoEnd();
}

// A message's tag changed: its icon (the img with the message id), the icons its hover swaps
// and the tooltip of the tag's container take the new tag's.
function changeMessageTag(id, iconPath, mouseOverIconPath, tooltip) {
	var img = document.getElementById(id);
	if (!img) return;
	img.src = iconPath;
	img.onmouseover = function() { handleMouseOver(id, mouseOverIconPath); };
	img.onmouseout = function() { handleMouseOut(id, iconPath); };
	var container = img.parentNode;
	while (container && container.className != 'tagContainer') container = container.parentNode;
	if (container) container.title = tooltip;
}
