/* Stand-in for the client's idle and screen-saver watcher programs, which no part and no install
 * holds: asks the X server's MIT-SCREEN-SAVER extension (libXss) for the user's idle time and the
 * screen saver's state on this display ($DISPLAY). One program under the three names that the
 * activity monitor (018's PlatformActivityMonitor) runs from <install>/native:
 *   sametime_idlemon SECONDS  prints "BLANK <idle seconds>" once the user has given no input for
 *                             SECONDS, then "UNBLANK 0" when input comes again
 *   canwatchscreensaver       exits 0 when the display has the extension
 *   watchscreensaver          prints "BLANK 0" when the screen saver comes on, "UNBLANK 0" when
 *                             it goes off
 * The watchers look once a second and end with the display or with the client that ran them. */
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <unistd.h>
#include <X11/Xlib.h>
#include <X11/extensions/scrnsaver.h>

int main(int argc, char **argv) {
	const char *name = strrchr(argv[0], '/') ? strrchr(argv[0], '/') + 1 : argv[0];
	int event, error, blank = 0;
	pid_t client = getppid();
	Display *display = XOpenDisplay(NULL);
	if (display == NULL || !XScreenSaverQueryExtension(display, &event, &error))
		return 1;
	if (strcmp(name, "canwatchscreensaver") == 0)
		return 0;
	int idle = strcmp(name, "watchscreensaver") != 0;
	unsigned long threshold = argc > 1 ? strtoul(argv[1], NULL, 10) * 1000 : 0;
	XScreenSaverInfo *info = XScreenSaverAllocInfo();
	while (getppid() == client && XScreenSaverQueryInfo(display, DefaultRootWindow(display), info)) {
		int now = idle ? info->idle >= threshold : info->state == ScreenSaverOn;
		if (now != blank) {
			if (now)
				printf("BLANK %lu\n", idle ? info->idle / 1000 : 0);
			else
				printf("UNBLANK 0\n");
			if (fflush(stdout) != 0)
				break;
			blank = now;
		}
		sleep(1);
	}
	return 0;
}
