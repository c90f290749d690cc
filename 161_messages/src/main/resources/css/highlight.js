// Hover highlight of a message's tag icon: the img carrying the message id shows the tag's
// mouse-over icon while the pointer is on it (MeetingsTranscriptWriter's onmouseover/onmouseout).
function handleMouseOver(id, iconPath) {
	var img = document.getElementById(id);
	if (img) img.src = iconPath;
}

function handleMouseOut(id, iconPath) {
	var img = document.getElementById(id);
	if (img) img.src = iconPath;
}
