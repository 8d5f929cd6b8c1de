/*
 * Stand-in for the native media driver library "driverManager", which the
 * com.cisco.wf.media.driver classes load with System.loadLibrary. The real one is a device
 * driver that can't be had. This one moves RTP over plain UDP sockets:
 *  - a TX driver stream sends RTP (payload type and packet size from its attributes) to its
 *    destination; its audio comes from the TX user stream of the same application and
 *    conference, which reads the files added with addSource and then asks Java (getMoreData),
 *    and calls fileSendDone when both are used up;
 *  - an RX driver stream receives RTP on a local port and hands the payload to the RX user
 *    stream of the same conference (sendMoreData, or the file given with addDest);
 *  - insertDtmf sends the digit as RFC 2833 events on a TX stream; an RX stream with DTMF
 *    notification on reports received events to the application's event loop
 *    (sendBackDtmfDigt(appid, confid, partyid, digit)).
 * SRTP variants do the same as the plain ones. Headers come from javac -h at build time.
 */
#include <jni.h>
#include <pthread.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <time.h>
#include <unistd.h>
#include <netdb.h>
#include <arpa/inet.h>
#include <sys/socket.h>
#include "com_cisco_wf_media_driver_DriverStreamManager.h"
#include "com_cisco_wf_media_driver_TXDriverStreamManager.h"
#include "com_cisco_wf_media_driver_RXDriverStreamManager.h"
#include "com_cisco_wf_media_driver_UserStreamManager.h"
#include "com_cisco_wf_media_driver_TXUserStreamManager.h"
#include "com_cisco_wf_media_driver_RXUserStreamManager.h"

#define FN(cls, name) JNICALL Java_com_cisco_wf_media_driver_##cls##_##name
#define MAXS 1024
#define MAXAPP 64
#define PCAP 65536
enum { TXD = 1, RXD, TXU, RXU };

typedef struct { int conf, party, digit; } dtmf_ev;
typedef struct { int used, released, qh, qn; dtmf_ev q[64]; long tx, rx, dtmf; } app_t;
typedef struct strm {
    int kind, app, conf, party, ms, audio, dtmfpt, notify, muted, active, ended, running, busy, orphan;
    int fd, lport, evreq, exhausted, nsrc, plen, gotdtmf, readerr;
    unsigned short seq; unsigned ts, ssrc, lastdtmf;
    unsigned long created;
    struct sockaddr_in dst;
    FILE *src[32], *dest;
    unsigned char pend[PCAP];
    pthread_t th;
} strm;

static strm *S[MAXS];
static app_t A[MAXAPP];
static int lasth, lastapp, trace;
static unsigned long created;
static pthread_mutex_t mu = PTHREAD_MUTEX_INITIALIZER;
static pthread_cond_t cv = PTHREAD_COND_INITIALIZER;
#define T(...) do { if (trace) { fprintf(stderr, "driverManager: " __VA_ARGS__); fputc('\n', stderr); } } while (0)

static void thr(JNIEnv *e, const char *m) {
    jclass c = (*e)->FindClass(e, "com/cisco/wf/media/driver/DriverException");
    if (c) (*e)->ThrowNew(e, c, m);
}
/* looks up a stream handle and takes the lock, or throws */
#define GET(h, ...) strm *s; pthread_mutex_lock(&mu); s = ((h) > 0 && (h) < MAXS) ? S[h] : NULL; \
    if (!s) { pthread_mutex_unlock(&mu); thr(e, "no such driver stream"); return __VA_ARGS__; }
#define UNLOCK pthread_mutex_unlock(&mu)

static void twait(int ms) {
    struct timespec t; clock_gettime(CLOCK_REALTIME, &t);
    t.tv_nsec += (long) ms * 1000000L; t.tv_sec += t.tv_nsec / 1000000000L; t.tv_nsec %= 1000000000L;
    pthread_cond_timedwait(&cv, &mu, &t);
}
static void cpstr(JNIEnv *e, jstring j, char *o, int n) {
    o[0] = 0;
    if (!j) return;
    const char *c = (*e)->GetStringUTFChars(e, j, 0);
    if (c) { snprintf(o, n, "%s", c); (*e)->ReleaseStringUTFChars(e, j, c); }
}
static void clearex(JNIEnv *e) { if ((*e)->ExceptionCheck(e)) { (*e)->ExceptionDescribe(e); (*e)->ExceptionClear(e); } }

/* Media_Payload_* code of DriverStreamManager -> RTP payload type, bytes per millisecond */
static int ptmap(int a, int *bpm) {
    *bpm = 8;
    switch (a) {
    case 2: case 3: return 8;
    case 6: case 7: case 8: return 9;
    case 11: case 12: case 15: case 16: *bpm = 1; return 18;
    default: return 0;
    }
}
static int isalaw(int a) { return a == 2 || a == 3; }
static int isulaw(int a) { return a == 4 || a == 5; }

/* G.711 conversions through 16-bit linear */
static int ulaw2lin(unsigned char u) {
    u = ~u; int t = (((u & 0x0f) << 3) + 0x84) << ((u & 0x70) >> 4);
    return (u & 0x80) ? (0x84 - t) : (t - 0x84);
}
static int alaw2lin(unsigned char a) {
    a ^= 0x55; int t = (a & 0x0f) << 4, seg = (a & 0x70) >> 4;
    t = seg == 0 ? t + 8 : (t + 0x108) << (seg - 1);
    return (a & 0x80) ? t : -t;
}
static unsigned char lin2alaw(int v) {
    int mask = 0xd5, seg = 0; v >>= 3;
    if (v < 0) { mask = 0x55; v = -v - 1; }
    while (seg < 8 && v > (0x1f << seg)) seg++;
    if (seg >= 8) return 0x7f ^ mask;
    return ((seg << 4) | ((v >> (seg < 2 ? 1 : seg)) & 0x0f)) ^ mask;
}
static unsigned char lin2ulaw(int v) {
    int mask = 0xff, seg = 0; v >>= 2;
    if (v < 0) { v = -v; mask = 0x7f; }
    if (v > 8159) v = 8159;
    v += 0x21;
    while (seg < 8 && v > (0x3f << seg)) seg++;
    if (seg >= 8) return 0x7f ^ mask;
    return ((seg << 4) | ((v >> (seg + 1)) & 0x0f)) ^ mask;
}

/* the first-created live stream of a kind in a conference (the call's own, before any added party) */
static strm *find(int kind, int app, int conf) {
    strm *f = NULL;
    for (int i = 1; i < MAXS; i++)
        if (S[i] && S[i]->kind == kind && S[i]->app == app && S[i]->conf == conf && !S[i]->ended
                && (!f || S[i]->created < f->created)) f = S[i];
    return f;
}
static int newstream(JNIEnv *e, int kind) {
    pthread_mutex_lock(&mu);
    for (int n = 1; n < MAXS; n++) {
        int h = (lasth + n) % MAXS;
        if (h == 0 || S[h]) continue;
        strm *s = calloc(1, sizeof(strm));
        if (!s) break;
        s->kind = kind; s->created = ++created; s->fd = -1; s->ms = 20; s->audio = 4; s->ssrc = (unsigned) rand() ^ (unsigned) h;
        S[h] = s; lasth = h;
        UNLOCK; T("create stream %d kind %d", h, kind);
        return h;
    }
    UNLOCK; thr(e, "driver stream table full");
    return -1;
}
static void sendrtp(strm *d, const unsigned char *p, int n, int pt, int marker, unsigned ts) {
    unsigned char b[2048 + 12];
    b[0] = 0x80; b[1] = (unsigned char) (pt | (marker ? 0x80 : 0));
    b[2] = d->seq >> 8; b[3] = d->seq & 0xff; d->seq++;
    for (int i = 0; i < 4; i++) { b[4 + i] = ts >> (24 - 8 * i); b[8 + i] = d->ssrc >> (24 - 8 * i); }
    memcpy(b + 12, p, n);
    sendto(d->fd, b, n + 12, 0, (struct sockaddr *) &d->dst, sizeof d->dst);
    if (d->app > 0 && d->app < MAXAPP) A[d->app].tx++;
}
static void dropsources(strm *s) {
    for (int i = 0; i < s->nsrc; i++) fclose(s->src[i]);
    s->nsrc = 0;
}
static void setattr(strm *s, int app, int conf, int party, int ms, int audio) {
    s->app = app; s->conf = conf; s->party = party; s->audio = audio;
    if (ms > 0) s->ms = ms;
}
static int resolve(const char *h, int port, struct sockaddr_in *o) {
    struct addrinfo hint, *r;
    memset(&hint, 0, sizeof hint); hint.ai_family = AF_INET; hint.ai_socktype = SOCK_DGRAM;
    if (!*h || getaddrinfo(h, NULL, &hint, &r)) return -1;
    *o = *(struct sockaddr_in *) r->ai_addr; o->sin_port = htons(port);
    freeaddrinfo(r);
    return 0;
}

/* ---------------- application, keep-alive, trace ---------------- */

JNIEXPORT void FN(DriverStreamManager, nsetTrace)(JNIEnv *e, jclass c, jboolean f) { trace = f; }
JNIEXPORT void FN(DriverStreamManager, nsetDriverTrace)(JNIEnv *e, jclass c, jboolean f) { trace = f; }

JNIEXPORT jint FN(DriverStreamManager, ninitDriver)(JNIEnv *e, jclass c, jint ports, jboolean srtp) {
    pthread_mutex_lock(&mu);
    for (int n = 1; n < MAXAPP; n++) {
        int a = (lastapp + n) % MAXAPP;
        if (a == 0 || (A[a].used && !A[a].released)) continue;
        memset(&A[a], 0, sizeof(app_t)); A[a].used = 1; lastapp = a;
        UNLOCK; T("init app %d ports %d srtp %d", a, ports, srtp);
        return a;
    }
    UNLOCK; thr(e, "no free application id");
    return -1;
}

static app_t *getapp(JNIEnv *e, int a) {
    if (a > 0 && a < MAXAPP && A[a].used) return &A[a];
    UNLOCK; thr(e, "unknown application id");
    return NULL;
}

JNIEXPORT jint FN(DriverStreamManager, nstartDriverAppEventLoop)(JNIEnv *e, jobject o, jint appid, jlong wait) {
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "sendBackDtmfDigt", "(JJJJ)V");
    if (!m) (*e)->ExceptionClear(e);
    pthread_mutex_lock(&mu);
    app_t *a = getapp(e, appid);
    if (!a) return -1;
    while (!a->released) {
        if (!a->qn) { twait(200); continue; }
        dtmf_ev ev = a->q[a->qh]; a->qh = (a->qh + 1) % 64; a->qn--;
        UNLOCK;
        T("app %d dtmf %d conf %d party %d", appid, ev.digit, ev.conf, ev.party);
        if (m) { (*e)->CallVoidMethod(e, o, m, (jlong) appid, (jlong) ev.conf, (jlong) ev.party, (jlong) ev.digit); clearex(e); }
        pthread_mutex_lock(&mu);
    }
    UNLOCK;
    return 0;
}

JNIEXPORT jint FN(DriverStreamManager, nstartDriverKeepAliveLoop)(JNIEnv *e, jobject o, jint appid, jlong wait) {
    pthread_mutex_lock(&mu);
    app_t *a = getapp(e, appid);
    if (!a) return -1;
    while (!a->released) twait(500);
    UNLOCK;
    return 0;
}

JNIEXPORT jboolean FN(DriverStreamManager, nreleaseDriver)(JNIEnv *e, jclass c, jint appid) {
    pthread_mutex_lock(&mu);
    if (!getapp(e, appid)) return JNI_FALSE;
    A[appid].released = 1;
    pthread_cond_broadcast(&cv); UNLOCK;
    return JNI_TRUE;
}

JNIEXPORT void FN(DriverStreamManager, ngetPegCount)(JNIEnv *e, jclass c, jint appid) {
    pthread_mutex_lock(&mu);
    app_t *a = getapp(e, appid);
    if (!a) return;
    int n = 0;
    for (int i = 1; i < MAXS; i++) if (S[i] && S[i]->app == appid) n++;
    printf("driverManager peg counts: app=%d streams=%d rtpSent=%ld rtpReceived=%ld dtmfReceived=%ld\n", appid, n, a->tx, a->rx, a->dtmf);
    fflush(stdout); UNLOCK;
}

/* ---------------- common stream calls ---------------- */

JNIEXPORT void FN(DriverStreamManager, nendStreaming)(JNIEnv *e, jobject o, jint h) {
    GET(h);
    s->ended = 1; pthread_cond_broadcast(&cv);
    for (int i = 0; i < 20 && (s->running || s->busy); i++) twait(50);
    S[h] = NULL;
    dropsources(s);
    if (s->dest) fclose(s->dest);
    s->dest = NULL;
    int joinrx = s->kind == RXD && s->fd >= 0;
    UNLOCK;
    T("end stream %d", h);
    if (joinrx) pthread_join(s->th, NULL);
    if (s->fd >= 0) close(s->fd);
    pthread_mutex_lock(&mu);
    if (s->running || s->busy) s->orphan = 1; else free(s);   /* a call still using it frees it */
    UNLOCK;
}

JNIEXPORT void FN(DriverStreamManager, nmute)(JNIEnv *e, jobject o, jint h, jboolean f) {
    GET(h);
    s->muted = f; pthread_cond_broadcast(&cv); UNLOCK;
}

JNIEXPORT void FN(DriverStreamManager, nsetDTMFPayload)(JNIEnv *e, jobject o, jint h, jint payload, jint pass, jint notify) {
    GET(h);
    s->dtmfpt = payload; s->notify = notify; UNLOCK;
}

static void nsetattr(JNIEnv *e, jint h, jint app, jint conf, jint party, jint ms, jstring dest, jint port, jint audio) {
    char host[256]; struct sockaddr_in d; cpstr(e, dest, host, sizeof host);
    int ok = resolve(host, port, &d) == 0;
    GET(h);
    setattr(s, app, conf, party, ms, audio);
    if (s->kind == TXD && ok) s->dst = d;
    UNLOCK;
}
JNIEXPORT void FN(DriverStreamManager, nsetAttr__IIIIILjava_lang_String_2IIDII_3B_3B)(JNIEnv *e, jobject o, jint h,
        jint app, jint conf, jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio,
        jbyteArray key, jbyteArray salt) {
    nsetattr(e, h, app, conf, party, ms, dest, port, audio);
}
JNIEXPORT void FN(DriverStreamManager, nsetAttr__IIIIILjava_lang_String_2IIDII)(JNIEnv *e, jobject o, jint h,
        jint app, jint conf, jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio) {
    nsetattr(e, h, app, conf, party, ms, dest, port, audio);
}

JNIEXPORT void FN(DriverStreamManager, nsetIcmpState)(JNIEnv *e, jobject o, jint h, jint timeout) {
    GET(h);
    UNLOCK;
}

/* ---------------- TX driver stream ---------------- */

JNIEXPORT jint FN(TXDriverStreamManager, createTXDriverManager)(JNIEnv *e, jobject o) { return newstream(e, TXD); }

static jint txstart(JNIEnv *e, jint h, jint app, jint conf, jint party, jint ms, jstring dest, jint port, jint audio) {
    char host[256]; struct sockaddr_in d; cpstr(e, dest, host, sizeof host);
    if (resolve(host, port, &d)) { thr(e, "TX stream: bad destination address"); return -1; }
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    GET(h, -1);
    setattr(s, app, conf, party, ms, audio);
    s->dst = d;
    if (s->fd < 0) s->fd = fd; else close(fd);
    pthread_cond_broadcast(&cv); UNLOCK;
    T("TX stream %d -> %s:%d audio %d %dms", h, host, port, audio, ms);
    return 0;
}
JNIEXPORT jint FN(TXDriverStreamManager, startDriverStream)(JNIEnv *e, jobject o, jint h, jint app, jint conf,
        jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio, jint ttl) {
    return txstart(e, h, app, conf, party, ms, dest, port, audio);
}
JNIEXPORT jint FN(TXDriverStreamManager, startDriverStreamSecureMode)(JNIEnv *e, jobject o, jint h, jint app, jint conf,
        jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio, jint ttl,
        jbyteArray key, jbyteArray salt) {
    return txstart(e, h, app, conf, party, ms, dest, port, audio);
}
JNIEXPORT jint FN(TXDriverStreamManager, reStartDriverStream)(JNIEnv *e, jobject o, jint h, jint app, jint conf,
        jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio, jint ttl) {
    return txstart(e, h, app, conf, party, ms, dest, port, audio);
}
JNIEXPORT jint FN(TXDriverStreamManager, reStartDriverStreamSecureMode)(JNIEnv *e, jobject o, jint h, jint app, jint conf,
        jint party, jint ms, jstring dest, jint port, jint buf, jdouble lwm, jint sil, jint audio, jint ttl,
        jbyteArray key, jbyteArray salt) {
    return txstart(e, h, app, conf, party, ms, dest, port, audio);
}

/* RFC 2833: three updates 20 ms apart, then the end packet three times, all on one timestamp */
JNIEXPORT void FN(TXDriverStreamManager, ninsertDtmf)(JNIEnv *e, jobject o, jint h, jlong key) {
    GET(h);
    if (s->fd < 0) { UNLOCK; thr(e, "TX stream not started"); return; }
    int pt = s->dtmfpt > 0 ? s->dtmfpt : 101;
    unsigned ts = s->ts;
    s->busy++;
    for (int i = 0; i < 6 && !s->ended; i++) {
        int dur = (i < 3 ? i + 1 : 3) * 160;
        unsigned char p[4] = { (unsigned char) key, (unsigned char) ((i >= 3 ? 0x80 : 0) | 10), dur >> 8, dur & 0xff };
        sendrtp(s, p, 4, pt, i == 0, ts);
        if (i < 3) { UNLOCK; usleep(20000); pthread_mutex_lock(&mu); }
    }
    s->ts += 480;
    T("TX stream %d inserted dtmf %ld", h, (long) key);
    if (--s->busy == 0 && s->orphan) free(s);
    else pthread_cond_broadcast(&cv);
    UNLOCK;
}
JNIEXPORT void FN(TXDriverStreamManager, nwaitForDtmf)(JNIEnv *e, jobject o, jint h) { GET(h); UNLOCK; }
JNIEXPORT void FN(TXDriverStreamManager, nstopStream)(JNIEnv *e, jobject o, jint h) { GET(h); UNLOCK; }

/* ---------------- RX driver stream ---------------- */

JNIEXPORT jint FN(RXDriverStreamManager, createRXDriverManager)(JNIEnv *e, jobject o) { return newstream(e, RXD); }

static void *rxloop(void *p) {
    strm *s = p;
    unsigned char b[2048];
    for (;;) {
        int n = recv(s->fd, b, sizeof b, 0);
        pthread_mutex_lock(&mu);
        if (s->ended) { UNLOCK; break; }
        int off = 12 + 4 * (b[0] & 15);
        if (n >= 12 && (b[0] >> 6) == 2 && (b[0] & 0x10) && off + 4 <= n) off += 4 + 4 * ((b[off + 2] << 8) | b[off + 3]);
        if (n >= 12 && (b[0] >> 6) == 2 && off <= n) {
            int pt = b[1] & 0x7f, len = n - off;
            unsigned ts = (unsigned) b[4] << 24 | b[5] << 16 | b[6] << 8 | b[7];
            app_t *a = s->app > 0 && s->app < MAXAPP ? &A[s->app] : NULL;
            if (a) a->rx++;
            if (s->notify && pt == (s->dtmfpt > 0 ? s->dtmfpt : 101)) {
                if (len >= 4 && (b[off + 1] & 0x80) && (!s->gotdtmf || ts != s->lastdtmf) && a && a->qn < 64) {
                    dtmf_ev ev = { s->conf, s->party, b[off] };
                    a->q[(a->qh + a->qn++) % 64] = ev; a->dtmf++;
                    s->gotdtmf = 1; s->lastdtmf = ts;
                    pthread_cond_broadcast(&cv);
                }
            } else if (!s->muted) {
                strm *u = find(RXU, s->app, s->conf);
                if (u && !u->muted) {
                    if (u->dest) fwrite(b + off, 1, len, u->dest);
                    else if (u->plen + len <= PCAP) { memcpy(u->pend + u->plen, b + off, len); u->plen += len; }
                }
            }
        }
        UNLOCK;
    }
    return NULL;
}

static jint rxstart(JNIEnv *e, jint h, jint app, jint conf, jint party, jint ms, jint port, jstring laddr, jint audio) {
    char host[256]; cpstr(e, laddr, host, sizeof host);
    GET(h, -1);
    setattr(s, app, conf, party, ms, audio);
    if (s->fd >= 0) { int p = s->lport; UNLOCK; return p; }   /* already receiving: keeps its port */
    struct sockaddr_in a; memset(&a, 0, sizeof a);
    a.sin_family = AF_INET; a.sin_port = htons(port);
    if (!*host || inet_pton(AF_INET, host, &a.sin_addr) != 1) a.sin_addr.s_addr = htonl(INADDR_ANY);
    int fd = socket(AF_INET, SOCK_DGRAM, 0);
    if (bind(fd, (struct sockaddr *) &a, sizeof a)) {   /* port taken: the driver picks another */
        a.sin_port = 0;
        if (bind(fd, (struct sockaddr *) &a, sizeof a)) { close(fd); UNLOCK; thr(e, "RX stream: cannot bind"); return -1; }
    }
    socklen_t l = sizeof a; getsockname(fd, (struct sockaddr *) &a, &l);
    struct timeval tv = { 0, 200000 }; setsockopt(fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    s->fd = fd; s->lport = ntohs(a.sin_port);
    pthread_create(&s->th, NULL, rxloop, s);
    T("RX stream %d listening on %d", h, s->lport);
    int p = s->lport; UNLOCK;
    return p;
}
JNIEXPORT jint FN(RXDriverStreamManager, startDriverStream)(JNIEnv *e, jobject o, jint h, jint app, jint conf, jint party,
        jint ms, jint port, jstring laddr, jint buf, jdouble lwm, jint sil, jint audio, jlong wc, jlongArray wl,
        jint mport, jstring maddr) {
    return rxstart(e, h, app, conf, party, ms, port, laddr, audio);
}
JNIEXPORT jint FN(RXDriverStreamManager, startDriverStreamSecureMode)(JNIEnv *e, jobject o, jint h, jint app, jint conf,
        jint party, jint ms, jint port, jstring laddr, jint buf, jdouble lwm, jint sil, jint audio, jlong wc,
        jlongArray wl, jint mport, jstring maddr, jbyteArray key, jbyteArray salt) {
    return rxstart(e, h, app, conf, party, ms, port, laddr, audio);
}

/* ---------------- user streams ---------------- */

JNIEXPORT jint FN(TXUserStreamManager, createTXUserStreamManager)(JNIEnv *e, jobject o, jboolean rs) { return newstream(e, TXU); }
JNIEXPORT jint FN(RXUserStreamManager, createRXUserStreamManager)(JNIEnv *e, jobject o, jboolean rs) { return newstream(e, RXU); }

JNIEXPORT jint FN(UserStreamManager, nstartUserStream)(JNIEnv *e, jobject o, jint h, jint app, jint conf, jint party,
        jint ms, jint buf, jdouble lwm, jint sil, jint payload, jboolean kick, jlong bs, jlongArray wl) {
    GET(h, -1);
    setattr(s, app, conf, party, ms, payload);
    s->active = 1; s->exhausted = 0;
    pthread_cond_broadcast(&cv); UNLOCK;
    return 0;
}

JNIEXPORT void FN(UserStreamManager, nprocessEvent)(JNIEnv *e, jobject o, jint h) {
    GET(h);
    s->evreq = 1; pthread_cond_broadcast(&cv); UNLOCK;
}

JNIEXPORT void FN(UserStreamManager, nflush)(JNIEnv *e, jobject o, jint h) {
    GET(h);
    s->plen = 0; dropsources(s); UNLOCK;
}
JNIEXPORT void FN(TXUserStreamManager, nflushAndResume)(JNIEnv *e, jobject o, jint h) {
    GET(h);
    s->plen = 0; s->muted = 0; s->active = 1; s->exhausted = 0;
    pthread_cond_broadcast(&cv); UNLOCK;
}
JNIEXPORT void FN(TXUserStreamManager, nresetSource)(JNIEnv *e, jobject o, jint h) { GET(h); dropsources(s); UNLOCK; }
JNIEXPORT void FN(TXUserStreamManager, neraseSource)(JNIEnv *e, jobject o, jint h) { GET(h); dropsources(s); UNLOCK; }

static unsigned rd32(const unsigned char *p, int be) {
    return be ? (unsigned) p[0] << 24 | p[1] << 16 | p[2] << 8 | p[3] : (unsigned) p[3] << 24 | p[2] << 16 | p[1] << 8 | p[0];
}
/* Opens a WAV (positioned at its data chunk, format tag checked against type), AU or raw file */
JNIEXPORT jboolean FN(TXUserStreamManager, naddSource)(JNIEnv *e, jobject o, jint h, jstring file, jint type) {
    char path[1024], msg[1200]; unsigned char b[12]; int tag = -1;
    cpstr(e, file, path, sizeof path);
    FILE *f = fopen(path, "rb");
    if (!f) { snprintf(msg, sizeof msg, "cannot open source %s", path); thr(e, msg); return JNI_FALSE; }
    if (fread(b, 1, 12, f) == 12 && !memcmp(b, "RIFF", 4) && !memcmp(b + 8, "WAVE", 4)) {
        while (fread(b, 1, 8, f) == 8) {
            unsigned len = rd32(b + 4, 0);
            if (!memcmp(b, "data", 4)) break;
            if (!memcmp(b, "fmt ", 4) && len >= 2) { unsigned char t[2]; if (fread(t, 1, 2, f) != 2) break; tag = t[0] | t[1] << 8; len -= 2; }
            fseek(f, len + (len & 1), SEEK_CUR);
        }
    } else if (!memcmp(b, ".snd", 4)) fseek(f, rd32(b + 4, 1), SEEK_SET);
    else rewind(f);
    if (tag >= 0 && type > 0 && tag != type) {
        fclose(f); snprintf(msg, sizeof msg, "source %s has format tag %d, stream wants %d", path, tag, type);
        thr(e, msg); return JNI_FALSE;
    }
    GET(h, (fclose(f), JNI_FALSE));
    if (s->nsrc == 32) { UNLOCK; fclose(f); thr(e, "too many sources"); return JNI_FALSE; }
    s->src[s->nsrc++] = f;
    UNLOCK;
    return JNI_TRUE;
}

JNIEXPORT jboolean FN(RXUserStreamManager, naddDest)(JNIEnv *e, jobject o, jint h, jstring file, jint type) {
    char path[1024]; cpstr(e, file, path, sizeof path);
    FILE *f = fopen(path, "wb");
    if (!f) { thr(e, "cannot open destination file"); return JNI_FALSE; }
    GET(h, (fclose(f), JNI_FALSE));
    if (s->dest) fclose(s->dest);
    s->dest = f; UNLOCK;
    return JNI_TRUE;
}
/* resets the destination and, as TX's flushAndResume does, ends a mute: a recording that ends mutes its stream */
JNIEXPORT void FN(RXUserStreamManager, nresetDest)(JNIEnv *e, jobject o, jint h) {
    GET(h);
    FILE *f = s->dest; s->dest = NULL; s->plen = 0; s->muted = 0;
    UNLOCK;
    if (f) {
        fclose(f);
        jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "fileRecordDone", "()V");
        if (m) (*e)->CallVoidMethod(e, o, m); else (*e)->ExceptionClear(e);
    }
}

/* takes up to n bytes: pending bytes first, then the queued source files */
static int take(strm *s, unsigned char *p, int n) {
    int got = s->plen < n ? s->plen : n;
    memcpy(p, s->pend, got); memmove(s->pend, s->pend + got, s->plen - got); s->plen -= got;
    while (got < n && s->nsrc) {
        got += fread(p + got, 1, n - got, s->src[0]);
        if (got < n) {
            s->readerr |= ferror(s->src[0]);
            fclose(s->src[0]); memmove(s->src, s->src + 1, --s->nsrc * sizeof(FILE *));
        }
    }
    return got;
}

static void txloop(JNIEnv *e, jobject o, strm *s) {
    jclass c = (*e)->GetObjectClass(e, o);
    jmethodID get = (*e)->GetMethodID(e, c, "getMoreData", "(I)[B"), done = (*e)->GetMethodID(e, c, "fileSendDone", "()V"),
        err = (*e)->GetMethodID(e, c, "logError", "([BI)V");
    struct timespec next; int waitdrv = 0;
    clock_gettime(CLOCK_MONOTONIC, &next);
    while (!s->ended) {
        strm *d = find(TXD, s->app, s->conf);
        int nodrv = !d || d->fd < 0;
        if (!s->active || s->muted || (nodrv && waitdrv < 50)) {   /* give a late TX driver stream a second */
            if (s->active && !s->muted) waitdrv++;
            twait(20); clock_gettime(CLOCK_MONOTONIC, &next);
            continue;
        }
        int bpm, ms = nodrv ? s->ms : d->ms, pt = ptmap(nodrv ? s->audio : d->audio, &bpm), n = ms * bpm;
        unsigned char pkt[2048];
        if (n > 2048) n = 2048;
        int got = take(s, pkt, n);
        if (s->readerr && err) {   /* tell the Java side, as the driver does for its errors */
            static const char m[] = "read error on a prompt source file";
            jbyteArray a = (*e)->NewByteArray(e, sizeof m - 1);
            s->readerr = 0;
            UNLOCK;
            if (a) { (*e)->SetByteArrayRegion(e, a, 0, sizeof m - 1, (const jbyte *) m); (*e)->CallVoidMethod(e, o, err, a, 0); (*e)->DeleteLocalRef(e, a); }
            clearex(e);
            pthread_mutex_lock(&mu);
            if (s->ended) break;
        }
        if (got < n && !s->exhausted && get) {
            UNLOCK;
            jbyteArray a = (*e)->CallObjectMethod(e, o, get, n - got);
            clearex(e);
            int len = a ? (*e)->GetArrayLength(e, a) : 0;
            pthread_mutex_lock(&mu);
            if (len > PCAP - s->plen) len = PCAP - s->plen;
            if (len > 0) { (*e)->GetByteArrayRegion(e, a, 0, len, (jbyte *) s->pend + s->plen); s->plen += len; }
            else s->exhausted = 1;
            if (a) (*e)->DeleteLocalRef(e, a);
            if (s->ended) break;
            got += take(s, pkt + got, n - got);
            d = find(TXD, s->app, s->conf); nodrv = !d || d->fd < 0;
        }
        if (got == 0) {
            if (s->exhausted && s->active) {
                s->active = 0; s->exhausted = 0; waitdrv = 0;
                UNLOCK;
                if (done) { (*e)->CallVoidMethod(e, o, done); clearex(e); }
                pthread_mutex_lock(&mu);
            } else twait(20);
            continue;
        }
        if (!nodrv && !d->muted) {
            if (isulaw(s->audio) && isalaw(d->audio)) for (int i = 0; i < got; i++) pkt[i] = lin2alaw(ulaw2lin(pkt[i]));
            if (isalaw(s->audio) && isulaw(d->audio)) for (int i = 0; i < got; i++) pkt[i] = lin2ulaw(alaw2lin(pkt[i]));
            sendrtp(d, pkt, got, pt, 0, d->ts);
            d->ts += ms * 8;
        }
        UNLOCK;
        next.tv_nsec += ms * 1000000L; next.tv_sec += next.tv_nsec / 1000000000L; next.tv_nsec %= 1000000000L;
        clock_nanosleep(CLOCK_MONOTONIC, TIMER_ABSTIME, &next, NULL);
        pthread_mutex_lock(&mu);
    }
}

static void rxuloop(JNIEnv *e, jobject o, strm *s) {
    jmethodID m = (*e)->GetMethodID(e, (*e)->GetObjectClass(e, o), "sendMoreData", "([BI)V");
    while (!s->ended) {
        if (!s->evreq && !s->plen) { twait(100); continue; }
        if (!s->evreq) twait(100);   /* gathers about 100 ms of audio per delivery */
        if (s->ended) break;
        int n = s->plen;
        jbyteArray a = (*e)->NewByteArray(e, n);
        if (a) (*e)->SetByteArrayRegion(e, a, 0, n, (jbyte *) s->pend);
        s->plen = 0; s->evreq = 0;
        UNLOCK;
        if (a && m) { (*e)->CallVoidMethod(e, o, m, a, n); (*e)->DeleteLocalRef(e, a); }
        clearex(e);
        pthread_mutex_lock(&mu);
    }
}

JNIEXPORT void FN(UserStreamManager, nstartEventLoop)(JNIEnv *e, jobject o, jint h) {
    pthread_mutex_lock(&mu);
    strm *s = h > 0 && h < MAXS ? S[h] : NULL;
    if (!s || s->running) { UNLOCK; return; }
    s->running = 1;
    T("event loop of stream %d started", h);
    if (s->kind == TXU) txloop(e, o, s); else if (s->kind == RXU) rxuloop(e, o, s);
    s->running = 0;
    pthread_cond_broadcast(&cv);
    if (s->orphan) free(s);
    UNLOCK;
}
