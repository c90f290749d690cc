/* Stand-in for the phone grid's voice engine (the native library PhoneGridGIPS that 063's
 * GIPSGeneral loads from os/linux/<arch>/PhoneGridGIPS.so), which no part and no registry holds.
 * It implements the native methods of 063's GIPSGeneral and GIPSChannel that the phone grid calls,
 * with no audio device: the one sound device is a silent one, a file "plays" for its length, and
 * every channel that sends hands the channel's transport (GIPSTransport.sendPacket) one RTP packet
 * each 20 ms of the send codec. Its payload is silence, or, for a channel in the conference, the
 * last payload another conference channel received (the mixer's work, without mixing). Packets
 * handed to a channel are counted for the call statistics. */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/stat.h>
#include <time.h>
#include <unistd.h>

#define MAX_CHANNELS 32
#define GIPS_PKG "com/ibm/collaboration/realtime/multimedia/phonegrid/internal/gips/"

typedef struct { int pt; const char *name; int freq, pacsize, channels, rate; } codec_t;

/* payload types as GIPSCodec.getConstant names them */
static const codec_t codecs[] = {
	{ 103, "ISAC", 16000, 480, 1, 32000 }, { 102, "ILBC", 8000, 240, 1, 13300 },
	{ 97, "IPCMWB", 16000, 320, 1, 80000 }, { 0, "PCMU", 8000, 160, 1, 64000 },
	{ 8, "PCMA", 8000, 160, 1, 64000 }, { 100, "EG711U", 8000, 160, 1, 64000 },
	{ 101, "EG711A", 8000, 160, 1, 64000 }, { 13, "CN", 8000, 240, 1, 0 },
	{ 106, "audio/telephone-event", 8000, 240, 1, 0 },
};
#define NCODECS ((int) (sizeof codecs / sizeof codecs[0]))

typedef struct {
	int used, sending, playout, conf, muted, hold, vad, rtcp;
	int sendCodec, recCodec, dtmfPt;
	short filterPort;
	float outScale;
	jobject transport;
	unsigned short seq;
	unsigned int ts, ssrc;
	int packetsSent, bytesSent, packetsReceived, bytesReceived, extMax;
	unsigned char recv[1500];
	int recvLen, recvFresh;
	int playing, playLoop;                 /* a file or stream played out on this channel */
	long long playStart, playEnd;
	jobject playStream;
} chan_t;

static JavaVM *jvm;
static pthread_mutex_t lock = PTHREAD_MUTEX_INITIALIZER;
static pthread_t ticker;
static volatile int running;
static chan_t ch[MAX_CHANNELS];
static int lastError, speakerVolume = 200, micVolume = 200, agc, nr, ec, confEnabled, confParticipants;
static int micPlaying, micLoop;            /* the one file played as microphone */
static long long micEnd;
static jobject micStream;

static long long now_ms(void) {
	struct timespec t;
	clock_gettime(CLOCK_MONOTONIC, &t);
	return (long long) t.tv_sec * 1000 + t.tv_nsec / 1000000;
}

static chan_t *chan(int id) {
	if (id < 0 || id >= MAX_CHANNELS || !ch[id].used) {
		lastError = 10003; /* invalid channel */
		return NULL;
	}
	return &ch[id];
}

static int codec_by_pt(int pt) {
	for (int i = 0; i < NCODECS; i++)
		if (codecs[i].pt == pt) return i;
	return 0;
}

static void fill_codec(JNIEnv *env, jobject o, int i) {
	jclass c = (*env)->GetObjectClass(env, o);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "payloadType", "I"), codecs[i].pt);
	(*env)->SetObjectField(env, o, (*env)->GetFieldID(env, c, "name", "Ljava/lang/String;"),
			(*env)->NewStringUTF(env, codecs[i].name));
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "frequency", "I"), codecs[i].freq);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "packetSize", "I"), codecs[i].pacsize);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "channels", "I"), codecs[i].channels);
	(*env)->SetIntField(env, o, (*env)->GetFieldID(env, c, "rate", "I"), codecs[i].rate);
}

static int codec_pt(JNIEnv *env, jobject o) {
	return (*env)->GetIntField(env, o, (*env)->GetFieldID(env, (*env)->GetObjectClass(env, o), "payloadType", "I"));
}

/* Length in ms of a sound file: WAV (format 1) by its header's byte rate, PCM (0) as 16 kHz
 * 16-bit mono, iLBC (2) at 13.3 kbit/s; -1 when it can't be read. */
static int file_duration(const char *name, int format) {
	struct stat st;
	if (stat(name, &st) != 0) return -1;
	long long size = st.st_size;
	if (format == 1) {
		unsigned char h[44];
		FILE *f = fopen(name, "rb");
		if (!f) return -1;
		size_t n = fread(h, 1, sizeof h, f);
		fclose(f);
		unsigned int rate = n == sizeof h ? h[28] | h[29] << 8 | h[30] << 16 | (unsigned) h[31] << 24 : 0;
		return rate ? (int) ((size - 44) * 1000 / rate) : -1;
	}
	return format == 2 ? (int) (size * 8 / 13) : (int) (size / 32);
}

/* ------------------------------------------------------------ the engine's 20 ms clock */

typedef struct { int id; jobject transport; unsigned char pkt[1512]; int len; jobject stream; } work_t;

static void *tick(void *arg) {
	JNIEnv *env;
	JavaVMAttachArgs a = { JNI_VERSION_1_6, "voice engine stand-in", NULL };
	(*jvm)->AttachCurrentThreadAsDaemon(jvm, (void **) &env, &a);
	jbyteArray buf = (*env)->NewGlobalRef(env, (*env)->NewByteArray(env, 1512));
	static work_t w[MAX_CHANNELS * 2];
	while (running) {
		usleep(20000);
		int n = 0;
		long long t = now_ms();
		pthread_mutex_lock(&lock);
		for (int i = 0; i < MAX_CHANNELS; i++) {
			chan_t *c = &ch[i];
			if (!c->used) continue;
			if (c->playing && !c->playLoop && !c->playStream && t >= c->playEnd) c->playing = 0;
			if (c->playing && c->playStream) {
				w[n].id = -1; w[n].transport = NULL;
				w[n].stream = (*env)->NewLocalRef(env, c->playStream);
				w[n++].len = i;
			}
			if (!c->sending || c->hold || !c->transport) continue;
			const codec_t *k = &codecs[c->sendCodec];
			unsigned char *p = w[n].pkt;
			int len = k->freq / 50 * (k->pt == 0 || k->pt == 8 || k->pt == 100 || k->pt == 101 ? 1 : 0);
			if (!len) len = 20;
			memset(p + 12, k->pt == 8 || k->pt == 101 ? 0xD5 : k->pt == 0 || k->pt == 100 ? 0xFF : 0, len);
			if (c->conf && !c->muted)
				for (int j = 0; j < MAX_CHANNELS; j++)
					if (j != i && ch[j].used && ch[j].conf && ch[j].recvFresh) {
						memcpy(p + 12, ch[j].recv, len = ch[j].recvLen);
						break;
					}
			p[0] = 0x80; p[1] = k->pt & 0x7F;
			p[2] = c->seq >> 8; p[3] = c->seq & 0xFF; c->seq++;
			p[4] = c->ts >> 24; p[5] = c->ts >> 16; p[6] = c->ts >> 8; p[7] = c->ts; c->ts += k->freq / 50;
			p[8] = c->ssrc >> 24; p[9] = c->ssrc >> 16; p[10] = c->ssrc >> 8; p[11] = c->ssrc;
			w[n].len = len + 12; w[n].id = i; w[n].stream = NULL;
			w[n++].transport = (*env)->NewLocalRef(env, c->transport);
			c->packetsSent++; c->bytesSent += len + 12;
		}
		for (int i = 0; i < MAX_CHANNELS; i++) ch[i].recvFresh = 0;
		if (micPlaying && !micLoop && !micStream && t >= micEnd) micPlaying = 0;
		if (micPlaying && micStream) {
			w[n].id = -1; w[n].transport = NULL; w[n].len = -1;
			w[n++].stream = (*env)->NewLocalRef(env, micStream);
		}
		pthread_mutex_unlock(&lock);
		for (int i = 0; i < n; i++) {
			if (w[i].transport) {
				jclass c = (*env)->GetObjectClass(env, w[i].transport);
				jmethodID m = (*env)->GetMethodID(env, c, "sendPacket", "(I[BI)V");
				(*env)->SetByteArrayRegion(env, buf, 0, w[i].len, (jbyte *) w[i].pkt);
				(*env)->CallVoidMethod(env, w[i].transport, m, w[i].id, buf, w[i].len);
				(*env)->DeleteLocalRef(env, c);
				(*env)->DeleteLocalRef(env, w[i].transport);
			} else if (w[i].stream) {
				/* a stream played out (or as microphone) is read at its pace: 20 ms of 16 kHz 16-bit */
				jclass c = (*env)->GetObjectClass(env, w[i].stream);
				jmethodID m = (*env)->GetMethodID(env, c, "read", "([BI)I");
				jint r = (*env)->CallIntMethod(env, w[i].stream, m, buf, 640);
				if ((*env)->ExceptionCheck(env)) { (*env)->ExceptionClear(env); r = -1; }
				if (r < 0) {
					pthread_mutex_lock(&lock);
					if (w[i].len < 0) { if (micStream && (*env)->IsSameObject(env, micStream, w[i].stream)) micPlaying = 0; }
					else if (ch[w[i].len].playStream && (*env)->IsSameObject(env, ch[w[i].len].playStream, w[i].stream)) ch[w[i].len].playing = 0;
					pthread_mutex_unlock(&lock);
				}
				(*env)->DeleteLocalRef(env, c);
				(*env)->DeleteLocalRef(env, w[i].stream);
			}
			if ((*env)->ExceptionCheck(env)) (*env)->ExceptionClear(env);
		}
	}
	(*env)->DeleteGlobalRef(env, buf);
	(*jvm)->DetachCurrentThread(jvm);
	return NULL;
}

/* ------------------------------------------------------------ GIPSGeneral */

static jint Init(JNIEnv *env, jclass k) {
	pthread_mutex_lock(&lock);
	if (!running) {
		running = 1;
		pthread_create(&ticker, NULL, tick, NULL);
	}
	pthread_mutex_unlock(&lock);
	return 0;
}
static jint InitLinux(JNIEnv *env, jclass k, jboolean oss) { return Init(env, k); }

static void release_channel(JNIEnv *env, chan_t *c) {
	if (c->transport) (*env)->DeleteGlobalRef(env, c->transport);
	memset(c, 0, sizeof *c); /* the stream reference is the Java side's to delete */
}

static jint Terminate(JNIEnv *env, jclass k) {
	pthread_mutex_lock(&lock);
	int was = running;
	running = 0;
	for (int i = 0; i < MAX_CHANNELS; i++)
		if (ch[i].used) release_channel(env, &ch[i]);
	pthread_mutex_unlock(&lock);
	if (was) pthread_join(ticker, NULL);
	return 0;
}

static jstring GetVersion(JNIEnv *env, jclass k) {
	return (*env)->NewStringUTF(env, "Voice engine stand-in 1.0 (no audio device)\n");
}
static jint GetCodec(JNIEnv *env, jclass k, jint i, jobject codec) {
	if (i < 0 || i >= NCODECS) { lastError = 10004; return -1; }
	fill_codec(env, codec, i);
	return 0;
}
static jint GetNofCodecs(JNIEnv *env, jclass k) { return NCODECS; }
static jint GetLastError(JNIEnv *env, jclass k) { return lastError; }
static jint SetObject(JNIEnv *env, jclass k, jobject o) { return 0; } /* error observer, VAD callback: nothing to report */
static jint SetInt(JNIEnv *env, jclass k, jint v) { return 0; }
static jint GetZero(JNIEnv *env, jclass k) { return 0; }
static jint SetSpeakerVolume(JNIEnv *env, jclass k, jint v) { speakerVolume = v; return 0; }
static jint GetSpeakerVolume(JNIEnv *env, jclass k) { return speakerVolume; }
static jint SetMicVolume(JNIEnv *env, jclass k, jint v) { micVolume = v; return 0; }
static jint GetMicVolume(JNIEnv *env, jclass k) { return micVolume; }
static jint SetSoundDevices(JNIEnv *env, jclass k, jint in, jint out, jint boost) { return 0; }
static jint SetSoundDevicesByName(JNIEnv *env, jclass k, jstring in, jstring out, jint boost) { return 0; }
static jint CheckIfAudioIsAvailable(JNIEnv *env, jclass k, jint playout, jint rec) { return 0; }
static jint SetAGCStatus(JNIEnv *env, jclass k, jint v) { agc = v; return 0; }
static jint GetAGCStatus(JNIEnv *env, jclass k) { return agc; }
static jint SetNRStatus(JNIEnv *env, jclass k, jint v) { nr = v; return 0; }
static jint GetNRStatus(JNIEnv *env, jclass k) { return nr; }
static jint SetECStatus(JNIEnv *env, jclass k, jint v) { ec = v; return 0; }
static jint GetECStatus(JNIEnv *env, jclass k) { return ec ? 1 : 0; }
static jint SetTraceFileName(JNIEnv *env, jclass k, jstring s) { return 0; }
static jint GetFileDuration(JNIEnv *env, jclass k, jstring name, jint format) {
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	int d = file_duration(s, format);
	(*env)->ReleaseStringUTFChars(env, name, s);
	if (d < 0) lastError = 10009; /* file not found */
	return d;
}
static jint SetConfMode(JNIEnv *env, jclass k, jint enable, jint participants) {
	confEnabled = enable; confParticipants = participants;
	return 0;
}
static jint IsConfModeEnabled(JNIEnv *env, jclass k) { return confEnabled ? 1 : 0; }
static jint GetConfMode(JNIEnv *env, jclass k) { return confParticipants; }

/* ------------------------------------------------------------ GIPSChannel */

#define CHAN(id) chan_t *c; pthread_mutex_lock(&lock); if (!(c = chan(id))) { pthread_mutex_unlock(&lock); return -1; }
#define DONE(v) pthread_mutex_unlock(&lock); return v;

static jint CreateChannel(JNIEnv *env, jclass k) {
	pthread_mutex_lock(&lock);
	int id = 0;
	while (id < MAX_CHANNELS && ch[id].used) id++;
	if (id == MAX_CHANNELS) { lastError = 10002; DONE(-1) }
	memset(&ch[id], 0, sizeof ch[id]);
	ch[id].used = 1; ch[id].outScale = 1.0f; ch[id].ssrc = (unsigned) rand() ^ (unsigned) now_ms() << 8;
	DONE(id)
}
static jint DeleteChannel(JNIEnv *env, jclass k, jint id) { CHAN(id) release_channel(env, c); DONE(0) }
static jint GetNoOfChannels(JNIEnv *env, jclass k) { return MAX_CHANNELS; }
static jint SetSendTransport(JNIEnv *env, jclass k, jint id, jobject t) {
	CHAN(id)
	if (c->transport) (*env)->DeleteGlobalRef(env, c->transport);
	c->transport = t ? (*env)->NewGlobalRef(env, t) : NULL;
	DONE(0)
}
static jint GetCurrentSendCodec(JNIEnv *env, jclass k, jint id, jobject codec) { CHAN(id) int i = c->sendCodec; pthread_mutex_unlock(&lock); fill_codec(env, codec, i); return 0; }
static jint GetRecCodec(JNIEnv *env, jclass k, jint id, jobject codec) { CHAN(id) int i = c->recCodec; pthread_mutex_unlock(&lock); fill_codec(env, codec, i); return 0; }
static jint SetSendCodec(JNIEnv *env, jclass k, jint id, jobject codec) { int pt = codec_pt(env, codec); CHAN(id) c->sendCodec = codec_by_pt(pt); DONE(0) }
static jint SetRecPayloadType(JNIEnv *env, jclass k, jint id, jobject codec) { int pt = codec_pt(env, codec); CHAN(id) c->recCodec = codec_by_pt(pt); DONE(0) }
static jint SetSendCNPayloadType(JNIEnv *env, jclass k, jint id, jint type, jint freq) { CHAN(id) DONE(0) }
static jint GetRecPort(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(0) } /* the Java transport receives */
static jstring GetSendIP(JNIEnv *env, jclass k, jint id) { return (*env)->NewStringUTF(env, ""); } /* the Java transport sends */
static jint SetVADStatus(JNIEnv *env, jclass k, jint id, jint mode, jint aggr, jint dtx) { CHAN(id) c->vad = mode; DONE(0) }
static jint GetVADStatus(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(c->vad) }
static jint SetFilterPort(JNIEnv *env, jclass k, jint id, jshort port) { CHAN(id) c->filterPort = port; DONE(0) }
static jshort GetFilterPort(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(c->filterPort) }
static jint StartPlayout(JNIEnv *env, jclass k, jint id) { CHAN(id) c->playout = 1; DONE(0) }
static jint StopPlayout(JNIEnv *env, jclass k, jint id) { CHAN(id) c->playout = 0; DONE(0) }
static jint StartSend(JNIEnv *env, jclass k, jint id) { CHAN(id) c->sending = 1; DONE(0) }
static jint StopSend(JNIEnv *env, jclass k, jint id) { CHAN(id) c->sending = 0; DONE(0) }
static jint AddToConference(JNIEnv *env, jclass k, jint id, jint on) { CHAN(id) c->conf = on; DONE(0) }
static jint SetChannelOutputVolumeScale(JNIEnv *env, jclass k, jint id, jfloat s) { CHAN(id) c->outScale = s; DONE(0) }
static jfloat GetChannelOutputVolumeScale(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(c->outScale) }
static jint MuteMic(JNIEnv *env, jclass k, jint id, jint muted) { CHAN(id) c->muted = muted; DONE(0) }
static jint PutOnHold(JNIEnv *env, jclass k, jint id, jint hold) { CHAN(id) c->hold = hold; DONE(0) }
static jint ChanZero(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(0) } /* RTCP, encryption off, levels: nothing to do */
static jint EnableRTCP(JNIEnv *env, jclass k, jint id, jint on) { CHAN(id) c->rtcp = on; DONE(0) }
static jint SetRTCPCNAME(JNIEnv *env, jclass k, jint id, jstring s) { CHAN(id) DONE(0) }
static jint EnableSRTP(JNIEnv *env, jclass k, jint id, jint a, jint b, jint cc, jint d, jint e, jint f, jstring key) { CHAN(id) DONE(0) }
static jint SetDTMFPayloadType(JNIEnv *env, jclass k, jint id, jint pt) { CHAN(id) c->dtmfPt = pt; DONE(0) }
static jint SendDTMF(JNIEnv *env, jclass k, jint id, jint ev, jint inband) { CHAN(id) DONE(0) }
static jint PlayDTMFTone(JNIEnv *env, jclass k, jint ev) { return 0; }
static jint ChanOutputLevel(JNIEnv *env, jclass k, jint id) { return 0; } /* silence */

static jint ReceivedRTPPacket(JNIEnv *env, jclass k, jint id, jbyteArray data, jint len) {
	if (len < 12) { lastError = 10015; return -1; }
	unsigned char h[12];
	(*env)->GetByteArrayRegion(env, data, 0, 12, (jbyte *) h);
	CHAN(id)
	c->packetsReceived++; c->bytesReceived += len;
	c->extMax = h[2] << 8 | h[3];
	c->recvLen = len - 12 > (int) sizeof c->recv ? (int) sizeof c->recv : len - 12;
	(*env)->GetByteArrayRegion(env, data, 12, c->recvLen, (jbyte *) c->recv);
	c->recvFresh = 1;
	DONE(0)
}
static jint ReceivedRTCPPacket(JNIEnv *env, jclass k, jint id, jbyteArray data, jint len) { CHAN(id) DONE(0) }

static jint RTCPStat(JNIEnv *env, jclass k, jint id, jobject s) {
	CHAN(id)
	chan_t v = *c;
	pthread_mutex_unlock(&lock);
	jclass sc = (*env)->GetObjectClass(env, s);
	(*env)->SetIntField(env, s, (*env)->GetFieldID(env, sc, "bytesReceived", "I"), v.bytesReceived);
	(*env)->SetIntField(env, s, (*env)->GetFieldID(env, sc, "bytesSent", "I"), v.bytesSent);
	(*env)->SetIntField(env, s, (*env)->GetFieldID(env, sc, "packetsReceived", "I"), v.packetsReceived);
	(*env)->SetIntField(env, s, (*env)->GetFieldID(env, sc, "packetsSent", "I"), v.packetsSent);
	(*env)->SetLongField(env, s, (*env)->GetFieldID(env, sc, "extMax", "J"), v.extMax);
	return 0;
}

/* files and streams played out on a channel, or as the microphone */
static int play_name(JNIEnv *env, jint id, jstring name, jboolean loop, jint format, jint start, jint stop, int mic) {
	const char *s = (*env)->GetStringUTFChars(env, name, NULL);
	int d = file_duration(s, format);
	(*env)->ReleaseStringUTFChars(env, name, s);
	if (d < 0) { lastError = 10009; return -1; }
	if (stop > start) d = stop - start;
	long long t = now_ms();
	pthread_mutex_lock(&lock);
	if (mic) {
		micPlaying = 1; micLoop = loop; micEnd = t + d; micStream = NULL;
	} else {
		chan_t *c = chan(id);
		if (!c) { pthread_mutex_unlock(&lock); return -1; }
		c->playing = 1; c->playLoop = loop; c->playStart = t - start; c->playEnd = t + d; c->playStream = NULL;
	}
	pthread_mutex_unlock(&lock);
	return 0;
}
static int play_stream(JNIEnv *env, jint id, jobject is, int mic) {
	jobject g = (*env)->NewGlobalRef(env, is);
	pthread_mutex_lock(&lock);
	if (mic) {
		micPlaying = 1; micLoop = 0; micStream = g;
	} else {
		chan_t *c = chan(id);
		if (!c) { pthread_mutex_unlock(&lock); (*env)->DeleteGlobalRef(env, g); return -1; }
		c->playing = 1; c->playLoop = 0; c->playStart = now_ms(); c->playStream = g;
	}
	pthread_mutex_unlock(&lock);
	/* the Java side keeps the reference and hands it back to deleteRefInputStream */
	jmethodID m = (*env)->GetMethodID(env, (*env)->GetObjectClass(env, is), "setJniRef", "(J)V");
	(*env)->CallVoidMethod(env, is, m, (jlong) (intptr_t) g);
	return 0;
}
static jint PlayStream(JNIEnv *env, jclass k, jint id, jobject is, jint format, jfloat scale) { return play_stream(env, id, is, 0); }
static jint PlayStreamRange(JNIEnv *env, jclass k, jint id, jobject is, jint format, jfloat scale, jint start, jint stop) { return play_stream(env, id, is, 0); }
static jint PlayName(JNIEnv *env, jclass k, jint id, jstring name, jboolean loop, jfloat scale, jint format, jint start, jint stop) {
	return play_name(env, id, name, loop, format, start, stop, 0);
}
static jint PlayStreamAsMic(JNIEnv *env, jclass k, jint id, jobject is, jboolean mix, jint format, jfloat scale) { return play_stream(env, id, is, 1); }
static jint PlayNameAsMic(JNIEnv *env, jclass k, jint id, jstring name, jboolean loop, jboolean mix, jint format, jfloat scale) {
	return play_name(env, id, name, loop, format, 0, 0, 1);
}
static jint IsPlayingFile(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE(c->playing) }
static jint StopPlayingFile(JNIEnv *env, jclass k, jint id) { CHAN(id) c->playing = 0; c->playStream = NULL; DONE(0) }
static jint IsPlayingFileAsMicrophone(JNIEnv *env, jclass k, jint id) { return micPlaying; }
static jint StopPlayingFileAsMicrophone(JNIEnv *env, jclass k, jint id) {
	pthread_mutex_lock(&lock); micPlaying = 0; micStream = NULL; pthread_mutex_unlock(&lock);
	return 0;
}
static jint GetPlaybackPosition(JNIEnv *env, jclass k, jint id) { CHAN(id) DONE((jint) (now_ms() - c->playStart)) }
static jint SetFilePlayoutScaling(JNIEnv *env, jclass k, jint id, jfloat s) { CHAN(id) DONE(0) }
static jint DeleteRefInputStream(JNIEnv *env, jclass k, jlong ref) {
	jobject g = (jobject) (intptr_t) ref;
	pthread_mutex_lock(&lock);
	for (int i = 0; i < MAX_CHANNELS; i++)
		if (ch[i].playStream == g) { ch[i].playStream = NULL; ch[i].playing = 0; }
	if (micStream == g) { micStream = NULL; micPlaying = 0; }
	pthread_mutex_unlock(&lock);
	(*env)->DeleteGlobalRef(env, g);
	return 0;
}
/* a recording of the call: nothing is heard, so nothing is written */
static jint StartRecordingCall(JNIEnv *env, jclass k, jstring name, jobject codec) { return 0; }
static jint StopRecordingCall(JNIEnv *env, jclass k) { return 0; }

/* ------------------------------------------------------------ binding */

#define N(name, sig, fn) { (char *) name, (char *) sig, (void *) fn }
#define CODEC "L" GIPS_PKG "GIPSCodec;"
#define STREAM "L" GIPS_PKG "GIPSInputStream;"
#define STR "Ljava/lang/String;"

static JNINativeMethod general[] = {
	N("GIPSVE_Init", "()I", Init), N("GIPSVE_InitLinux", "(Z)I", InitLinux),
	N("GIPSVE_Terminate", "()I", Terminate), N("GIPSVE_GetVersion", "()" STR, GetVersion),
	N("GIPSVE_GetCodec", "(I" CODEC ")I", GetCodec), N("GIPSVE_GetNofCodecs", "()I", GetNofCodecs),
	N("GIPSVE_GetLastError", "()I", GetLastError),
	N("SetObserver", "(L" GIPS_PKG "GIPSErrorObserver;)I", SetObject),
	N("GIPSVE_InitRxVad", "(L" GIPS_PKG "GIPSVadCallback;)I", SetObject),
	N("GIPSVE_SetSpeakerVolume", "(I)I", SetSpeakerVolume), N("GIPSVE_GetSpeakerVolume", "()I", GetSpeakerVolume),
	N("GIPSVE_SetMicVolume", "(I)I", SetMicVolume), N("GIPSVE_GetMicVolume", "()I", GetMicVolume),
	N("GIPSVE_SetSoundDevices", "(III)I", SetSoundDevices),
	N("GIPSVE_SetSoundDevices", "(" STR STR "I)I", SetSoundDevicesByName),
	N("GIPSVE_CheckIfAudioIsAvailable", "(II)I", CheckIfAudioIsAvailable),
	N("GIPSVE_SetAGCStatus", "(I)I", SetAGCStatus), N("GIPSVE_GetAGCStatus", "()I", GetAGCStatus),
	N("GIPSVE_SetNRStatus", "(I)I", SetNRStatus), N("GIPSVE_GetNRStatus", "()I", GetNRStatus),
	N("GIPSVE_SetNRpolicy", "(I)I", SetInt),
	N("GIPSVE_SetECStatus", "(I)I", SetECStatus), N("GIPSVE_GetECStatus", "()I", GetECStatus),
	N("SET_PRIORITY_NORMAL_LINUX", "()I", GetZero), N("SET_PRIORITY_HIGH_LINUX", "()I", GetZero),
	N("GIPSVE_GetInputLevel", "()I", GetZero), N("GIPSVE_SetTrace", "(I)I", SetInt),
	N("GIPSVE_SetTraceFileName", "(" STR ")I", SetTraceFileName),
	N("GIPSVE_SetDTMFFeedbackStatus", "(I)I", SetInt),
	N("GIPSVE_GetCPULoad", "()I", GetZero), N("GIPSVE_GetSystemCPULoad", "()I", GetZero),
	N("GIPSVE_GetFileDuration", "(" STR "I)I", GetFileDuration),
	N("GIPSVE_SetConfMode", "(II)I", SetConfMode), N("GIPSVE_IsConfModeEnabled", "()I", IsConfModeEnabled),
	N("GIPSVE_GetConfMode", "()I", GetConfMode),
};

static JNINativeMethod channel[] = {
	N("deleteRefInputStream", "(J)I", DeleteRefInputStream),
	N("GIPSVE_ReceivedRTPPacket", "(I[BI)I", ReceivedRTPPacket),
	N("GIPSVE_ReceivedRTCPPacket", "(I[BI)I", ReceivedRTCPPacket),
	N("GIPSVE_CreateChannel", "()I", CreateChannel), N("GIPSVE_DeleteChannel", "(I)I", DeleteChannel),
	N("GIPSVE_GetNoOfChannels", "()I", GetNoOfChannels),
	N("GIPSVE_SetSendTransport", "(IL" GIPS_PKG "GIPSTransport;)I", SetSendTransport),
	N("GIPSVE_GetCurrentSendCodec", "(I" CODEC ")I", GetCurrentSendCodec),
	N("GIPSVE_GetRecCodec", "(I" CODEC ")I", GetRecCodec),
	N("GIPSVE_SetSendCodec", "(I" CODEC ")I", SetSendCodec),
	N("GIPSVE_SetSendCNPayloadType", "(III)I", SetSendCNPayloadType),
	N("GIPSVE_SetRecPayloadType", "(I" CODEC ")I", SetRecPayloadType),
	N("GIPSVE_GetRecPort", "(I)I", GetRecPort), N("GIPSVE_GetSendIP", "(I)" STR, GetSendIP),
	N("GIPSVE_SetVADStatus", "(IIII)I", SetVADStatus), N("GIPSVE_GetVADStatus", "(I)I", GetVADStatus),
	N("GIPSVE_SetFilterPort", "(IS)I", SetFilterPort), N("GIPSVE_GetFilterPort", "(I)S", GetFilterPort),
	N("GIPSVE_StartPlayout", "(I)I", StartPlayout), N("GIPSVE_StopPlayout", "(I)I", StopPlayout),
	N("GIPSVE_StartSend", "(I)I", StartSend), N("GIPSVE_StopSend", "(I)I", StopSend),
	N("GIPSVE_AddToConference", "(II)I", AddToConference),
	N("GIPSVE_SetChannelOutputVolumeScale", "(IF)I", SetChannelOutputVolumeScale),
	N("GIPSVE_GetChannelOutputVolumeScale", "(I)F", GetChannelOutputVolumeScale),
	N("GIPSVE_MuteMic", "(II)I", MuteMic),
	N("GIPSVE_Play", "(I" STREAM "IF)I", PlayStream),
	N("GIPSVE_Play", "(I" STREAM "IFII)I", PlayStreamRange),
	N("GIPSVE_Play", "(I" STR "ZFIII)I", PlayName),
	N("GIPSVE_PlayFileAsMicrophone", "(I" STREAM "ZIF)I", PlayStreamAsMic),
	N("GIPSVE_PlayFileAsMicrophone", "(I" STR "ZZIF)I", PlayNameAsMic),
	N("GIPSVE_GetPlaybackPosition", "(I)I", GetPlaybackPosition),
	N("GIPSVE_SetFilePlayoutScaling", "(IF)I", SetFilePlayoutScaling),
	N("GIPSVE_StopPlayingFileAsMicrophone", "(I)I", StopPlayingFileAsMicrophone),
	N("GIPSVE_IsPlayingFileAsMicrophone", "(I)I", IsPlayingFileAsMicrophone),
	N("GIPSVE_IsPlayingFile", "(I)I", IsPlayingFile), N("GIPSVE_StopPlayingFile", "(I)I", StopPlayingFile),
	N("GIPSVE_StartRecordingCall", "(" STR CODEC ")I", StartRecordingCall),
	N("GIPSVE_StopRecordingCall", "()I", StopRecordingCall),
	N("GIPSVE_RTCPStat", "(IL" GIPS_PKG "GIPSCallStats;)I", RTCPStat),
	N("GIPSVE_EnableRTCP", "(II)I", EnableRTCP), N("GIPSVE_SetRTCPCNAME", "(I" STR ")I", SetRTCPCNAME),
	N("GIPSVE_getRemoteRTCPCNAME", "(I" STR ")I", SetRTCPCNAME),
	N("GIPSVE_EnableSRTPSend", "(IIIIIII" STR ")I", EnableSRTP),
	N("GIPSVE_EnableSRTPReceive", "(IIIIIII" STR ")I", EnableSRTP),
	N("GIPSVE_DisableSRTPSend", "(I)I", ChanZero), N("GIPSVE_DisableSRTPReceive", "(I)I", ChanZero),
	N("GIPSVE_EnableEncryption", "(I)I", ChanZero), N("GIPSVE_DisableEncryption", "(I)I", ChanZero),
	N("GIPSVE_PutOnHold", "(II)I", PutOnHold), N("GIPSVE_GetOutputLevel", "(I)I", ChanOutputLevel),
	N("GIPSVE_SendDTMF", "(III)I", SendDTMF), N("GIPSVE_SetDTMFPayloadType", "(II)I", SetDTMFPayloadType),
	N("GIPSVE_PlayDTMFTone", "(I)I", PlayDTMFTone),
	N("GIPSVE_GetVoiceActivityIndicator", "(I)I", ChanOutputLevel),
};

static int bind(JNIEnv *env, const char *name, JNINativeMethod *m, int n) {
	jclass c = (*env)->FindClass(env, name);
	if (!c || (*env)->RegisterNatives(env, c, m, n) != 0) {
		(*env)->ExceptionDescribe(env);
		return -1;
	}
	return 0;
}

JNIEXPORT jint JNICALL JNI_OnLoad(JavaVM *vm, void *reserved) {
	JNIEnv *env;
	jvm = vm;
	if ((*vm)->GetEnv(vm, (void **) &env, JNI_VERSION_1_6) != JNI_OK) return JNI_ERR;
	if (bind(env, GIPS_PKG "GIPSGeneral", general, sizeof general / sizeof general[0])
			|| bind(env, GIPS_PKG "GIPSChannel", channel, sizeof channel / sizeof channel[0]))
		return JNI_ERR;
	return JNI_VERSION_1_6;
}
