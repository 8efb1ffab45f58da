/*
 * Stand-in for the native license-generation library; not the vendor's code.
 *
 * Written from the JNA callers in hasp-generator (LicGenAPIHelper, HASPLicenseGeneratorUtil) and
 * hasp-applets (licgen/LicGenAPIHelper) and from the team notes (standins.md, hasp-plugin.md).
 * It exports the nine sntl_lg_* functions those callers bind, cdecl, plain C99 and libc only.
 *
 * Formats (standins.md):
 *   C2V (current state, and the resulting state written by generate):
 *     <?xml version="1.0" encoding="UTF-8"?>
 *     <hasp_info>
 *       <hasp id="KEY_ID"><vendor id="VENDOR_ID"/></hasp>
 *       <c2v>BASE64 of the readable key state</c2v>
 *     </hasp_info>
 *   Readable key state: <hasp_info><key><id/><type/>...<vendor><id/></vendor><update_counter/>
 *     ...</key>...</hasp_info>. A host fingerprint has an empty key id and a
 *     <host_fingerprint>16 hex digits</host_fingerprint>.
 *   V2C (license written by generate):
 *     <?xml version="1.0" encoding="UTF-8"?>
 *     <hasp_info>
 *       <hasp id="KEY_ID"/>
 *       <v2c>BASE64 of <update license_type="N" vendor_id="V" [host_fingerprint="FP"]>DEF</update></v2c>
 *     </hasp_info>
 *
 * Status codes are the ones LicGenAPIHelper lists (0 and 5001-5035).
 */
#define _POSIX_C_SOURCE 200809L

#include <ctype.h>
#include <sched.h>
#include <stdarg.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>

/* ---- status codes (as LicGenAPIHelper lists them) ---------------------------------------- */

enum {
    ST_OK = 0,
    ST_OUT_OF_MEMORY = 5003,
    ST_INVALID_PARAMETER = 5004,
    ST_INVALID_HANDLE = 5005,
    ST_TOO_MANY_OPEN_HANDLES = 5006,
    ST_INVALID_API_CALL_SEQUENCE = 5007,
    ST_INVALID_VENDOR_CODE = 5008,
    ST_INVALID_LICENSE_DEFINITION = 5009,
    ST_INVALID_KEY_CURRENT_STATE = 5010,
    ST_KEY_CURRENT_STATE_MISSING = 5027,
    ST_NOTHING_TO_GENERATE = 5030,
    ST_LICENSE_DEFINITION_NOT_ALLOWED = 5031,
    ST_INFO_EMPTY = 5032,
    ST_INCOMPATIBLE_ENFORCEMENT_TYPE = 5034,
    ST_INVALID_FINGERPRINT = 5035
};

/* license types, as the callers pass them */
enum {
    LT_NORMAL = 1,
    LT_CLEAR_AND_NORMAL = 2,
    LT_FORMAT_AND_NORMAL = 3,
    LT_PROVISIONAL = 4,
    LT_CLEAR_CLONE = 6,
    LT_CLEAR_DISABLED_STATE = 7,
    LT_VENDOR_AUTHORIZATION = 8
};

enum { INFO_CAPABLE_DEVICES = 1, INFO_LAST_ERROR_MESSAGE = 2 };

/* the stand-in's own version */
#define VERSION_MAJOR 1
#define VERSION_MINOR 0
#define VERSION_BUILD 0
#define VERSION_PATCH 0

#define MAX_SESSIONS 64
#define ERROR_TEXT_SIZE 512
#define MAX_XML_DEPTH 64

/* ---- small strings ------------------------------------------------------------------------ */

typedef struct {
    const char *b;
    const char *e;
} span;

static char *dup_n(const char *s, size_t n)
{
    char *r = malloc(n + 1);
    if (r) {
        memcpy(r, s, n);
        r[n] = '\0';
    }
    return r;
}

static char *dup_s(const char *s)
{
    return s ? dup_n(s, strlen(s)) : NULL;
}

static char *dup_span(span s)
{
    return dup_n(s.b, (size_t)(s.e - s.b));
}

static int is_blank(const char *s)
{
    if (!s)
        return 1;
    for (; *s; s++)
        if (!isspace((unsigned char)*s))
            return 0;
    return 1;
}

static span trim(span s)
{
    while (s.b < s.e && isspace((unsigned char)*s.b))
        s.b++;
    while (s.e > s.b && isspace((unsigned char)s.e[-1]))
        s.e--;
    return s;
}

static int span_is(span s, const char *word)
{
    size_t n = strlen(word);
    return (size_t)(s.e - s.b) == n && memcmp(s.b, word, n) == 0;
}

static int span_is_nocase(span s, const char *word)
{
    size_t n = strlen(word), i;
    if ((size_t)(s.e - s.b) != n)
        return 0;
    for (i = 0; i < n; i++)
        if (tolower((unsigned char)s.b[i]) != tolower((unsigned char)word[i]))
            return 0;
    return 1;
}

/* first occurrence of needle in [b, e), or NULL */
static const char *find_in(const char *b, const char *e, const char *needle)
{
    size_t n = strlen(needle);
    for (; b + n <= e; b++)
        if (memcmp(b, needle, n) == 0)
            return b;
    return NULL;
}

/* growable text buffer */
typedef struct {
    char *p;
    size_t len;
    size_t cap;
    int failed;
} buf;

static void buf_add_n(buf *o, const char *s, size_t n)
{
    if (o->failed)
        return;
    if (o->len + n + 1 > o->cap) {
        size_t cap = o->cap ? o->cap : 256;
        char *p;
        while (o->len + n + 1 > cap)
            cap *= 2;
        p = realloc(o->p, cap);
        if (!p) {
            o->failed = 1;
            return;
        }
        o->p = p;
        o->cap = cap;
    }
    memcpy(o->p + o->len, s, n);
    o->len += n;
    o->p[o->len] = '\0';
}

static void buf_add(buf *o, const char *s)
{
    buf_add_n(o, s, strlen(s));
}

/* text for an attribute value between double quotes */
static void buf_add_attr(buf *o, const char *s)
{
    for (; *s; s++) {
        switch (*s) {
        case '&': buf_add(o, "&amp;"); break;
        case '<': buf_add(o, "&lt;"); break;
        case '>': buf_add(o, "&gt;"); break;
        case '"': buf_add(o, "&quot;"); break;
        default: buf_add_n(o, s, 1);
        }
    }
}

/* hands the text over to the caller (NULL when out of memory) */
static char *buf_take(buf *o)
{
    if (o->failed || !o->p) {
        free(o->p);
        o->p = NULL;
        if (!o->failed)
            return dup_s("");
        return NULL;
    }
    return o->p;
}

/* ---- base64 ------------------------------------------------------------------------------- */

static const char B64[] = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

static char *b64_encode(const unsigned char *in, size_t n)
{
    size_t i, o = 0;
    char *out = malloc(4 * ((n + 2) / 3) + 1);
    if (!out)
        return NULL;
    for (i = 0; i + 2 < n; i += 3) {
        unsigned v = (unsigned)in[i] << 16 | (unsigned)in[i + 1] << 8 | in[i + 2];
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = B64[v >> 6 & 63];
        out[o++] = B64[v & 63];
    }
    if (n - i == 1) {
        unsigned v = (unsigned)in[i] << 16;
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = '=';
        out[o++] = '=';
    } else if (n - i == 2) {
        unsigned v = (unsigned)in[i] << 16 | (unsigned)in[i + 1] << 8;
        out[o++] = B64[v >> 18 & 63];
        out[o++] = B64[v >> 12 & 63];
        out[o++] = B64[v >> 6 & 63];
        out[o++] = '=';
    }
    out[o] = '\0';
    return out;
}

static int b64_value(char c)
{
    const char *p;
    if (c == '\0')
        return -1;
    p = strchr(B64, c);
    return p ? (int)(p - B64) : -1;
}

/*
 * Decodes [b, e), skipping white space. Returns a NUL-terminated malloc'd text and its length,
 * or NULL when the input is not base64 (*bad = 1) or memory runs out (*bad = 0).
 */
static char *b64_decode(const char *b, const char *e, size_t *len, int *bad)
{
    char *out = malloc((size_t)(e - b) / 4 * 3 + 4);
    size_t o = 0;
    unsigned acc = 0;
    int bits = 0, chars = 0, pad = 0;
    *bad = 0;
    if (!out)
        return NULL;
    for (; b < e; b++) {
        int v;
        if (isspace((unsigned char)*b))
            continue;
        if (*b == '=') {
            pad++;
            continue;
        }
        if (pad || (v = b64_value(*b)) < 0)
            goto bad_input; /* a character after padding, or not in the alphabet */
        acc = acc << 6 | (unsigned)v;
        bits += 6;
        chars++;
        if (bits >= 8) {
            bits -= 8;
            out[o++] = (char)(acc >> bits & 0xFF);
        }
    }
    if (chars % 4 == 1 || pad > 2 || (pad && (chars + pad) % 4 != 0))
        goto bad_input;
    out[o] = '\0';
    *len = o;
    return out;
bad_input:
    free(out);
    *bad = 1;
    return NULL;
}

/* ---- minimal XML reading ------------------------------------------------------------------- */

/* position of the '>' closing the tag that starts at p ('<'), quotes respected; NULL if none */
static const char *tag_end(const char *p, const char *e)
{
    for (p++; p < e; p++) {
        if (*p == '"' || *p == '\'') {
            char q = *p;
            for (p++; p < e && *p != q; p++)
                ;
            if (p >= e)
                return NULL;
        } else if (*p == '<') {
            return NULL;
        } else if (*p == '>') {
            return p;
        }
    }
    return NULL;
}

/* skips a comment, processing instruction or CDATA section at *p: 1 skipped, 0 none, -1 broken */
static int skip_markup(const char **p, const char *e)
{
    static const char *const open[] = { "<!--", "<?", "<![CDATA[" };
    static const char *const close[] = { "-->", "?>", "]]>" };
    int i;
    for (i = 0; i < 3; i++) {
        size_t n = strlen(open[i]);
        if ((size_t)(e - *p) >= n && memcmp(*p, open[i], n) == 0) {
            const char *c = find_in(*p + n, e, close[i]);
            if (!c)
                return -1;
            *p = c + strlen(close[i]);
            return 1;
        }
    }
    return 0;
}

static int is_name_char(char c)
{
    return c && !isspace((unsigned char)c) && !strchr("<>/=\"'&", c);
}

/*
 * Finds the next child element in [*pos, end), skipping text, comments, processing instructions
 * and CDATA. Returns 1 with its name, attribute text and content (and *pos past the element),
 * 0 when no element is left, -1 when the text is not well formed at this level.
 */
static int next_child(const char **pos, const char *end, span *name, span *attrs, span *content)
{
    const char *p = *pos;
    while (p < end) {
        const char *gt, *q;
        int k, depth;
        if (*p != '<') {
            p++;
            continue;
        }
        k = skip_markup(&p, end);
        if (k < 0)
            return -1;
        if (k > 0)
            continue;
        if (p + 1 >= end || p[1] == '/' || p[1] == '!')
            return -1; /* stray end tag, DOCTYPE or the like */
        gt = tag_end(p, end);
        if (!gt)
            return -1;
        name->b = p + 1;
        for (name->e = name->b; name->e < gt && is_name_char(*name->e); name->e++)
            ;
        if (name->e == name->b)
            return -1;
        if (gt[-1] == '/' && gt - 1 >= name->e) {
            attrs->b = name->e;
            attrs->e = gt - 1;
            content->b = content->e = gt + 1;
            *pos = gt + 1;
            return 1;
        }
        attrs->b = name->e;
        attrs->e = gt;
        /* find the matching end tag */
        for (q = gt + 1, depth = 0; q < end;) {
            const char *g;
            if (*q != '<') {
                q++;
                continue;
            }
            k = skip_markup(&q, end);
            if (k < 0)
                return -1;
            if (k > 0)
                continue;
            if (q + 1 < end && q[1] == '!')
                return -1;
            g = tag_end(q, end);
            if (!g)
                return -1;
            if (q[1] == '/') {
                if (depth == 0) {
                    /* "</name>" or "</name >" with the same name as the start tag */
                    const char *ce = g;
                    while (ce > q + 2 && isspace((unsigned char)ce[-1]))
                        ce--;
                    if (ce - (q + 2) == name->e - name->b &&
                        memcmp(q + 2, name->b, (size_t)(name->e - name->b)) == 0) {
                        content->b = gt + 1;
                        content->e = q;
                        *pos = g + 1;
                        return 1;
                    }
                    return -1; /* end tag of another name */
                }
                depth--;
            } else if (g[-1] != '/') {
                depth++;
            }
            q = g + 1;
        }
        return -1;
    }
    *pos = p;
    return 0;
}

/* checks name="value" pairs; finds the value of `want` if asked (1 found, 0 not, -1 broken) */
static int attr_scan(span a, const char *want, span *value)
{
    const char *p = a.b;
    int found = 0;
    for (;;) {
        span n;
        char q;
        int this_one;
        while (p < a.e && isspace((unsigned char)*p))
            p++;
        if (p >= a.e)
            return found;
        for (n.b = p; p < a.e && is_name_char(*p); p++)
            ;
        n.e = p;
        if (n.e == n.b)
            return -1;
        while (p < a.e && isspace((unsigned char)*p))
            p++;
        if (p >= a.e || *p != '=')
            return -1;
        for (p++; p < a.e && isspace((unsigned char)*p); p++)
            ;
        if (p >= a.e || (*p != '"' && *p != '\''))
            return -1;
        q = *p++;
        this_one = want && !found && span_is(n, want);
        if (this_one)
            value->b = p;
        while (p < a.e && *p != q)
            p++;
        if (p >= a.e)
            return -1;
        if (this_one) {
            value->e = p;
            found = 1;
        }
        p++;
    }
}

static int attr_get(span attrs, const char *name, span *value)
{
    value->b = value->e = NULL;
    return attr_scan(attrs, name, value) == 1;
}

/* well formedness of the content of one element, recursively */
static int check_content(span c, int depth)
{
    const char *p = c.b;
    span n, a, inner;
    int r;
    if (depth > MAX_XML_DEPTH)
        return -1;
    while ((r = next_child(&p, c.e, &n, &a, &inner)) == 1) {
        span dummy = { NULL, NULL };
        if (attr_scan(a, NULL, &dummy) < 0 || check_content(inner, depth + 1) < 0)
            return -1;
    }
    return r;
}

/*
 * Reads a whole document: optional BOM, declaration, comments, then exactly one root element.
 * Returns 0 with the root's name, attributes and content, -1 when not well formed.
 */
static int parse_doc(const char *s, span *name, span *attrs, span *content)
{
    const char *e = s + strlen(s), *p = s;
    int have_root = 0;
    if (e - p >= 3 && memcmp(p, "\xEF\xBB\xBF", 3) == 0)
        p += 3;
    while (p < e) {
        int k;
        if (isspace((unsigned char)*p)) {
            p++;
            continue;
        }
        if (*p != '<')
            return -1; /* text outside the root */
        k = skip_markup(&p, e);
        if (k < 0)
            return -1;
        if (k > 0)
            continue;
        if (have_root)
            return -1; /* a second root */
        if (next_child(&p, e, name, attrs, content) != 1)
            return -1;
        have_root = 1;
    }
    if (!have_root)
        return -1;
    {
        span dummy = { NULL, NULL };
        if (attr_scan(*attrs, NULL, &dummy) < 0)
            return -1;
    }
    return check_content(*content, 0) < 0 ? -1 : 0;
}

/* first direct child named `name` (content and attributes), 1 if found */
static int find_child(span parent, const char *name, span *content, span *attrs)
{
    const char *p = parent.b;
    span n, a, c;
    while (next_child(&p, parent.e, &n, &a, &c) == 1) {
        if (span_is(n, name)) {
            if (content)
                *content = c;
            if (attrs)
                *attrs = a;
            return 1;
        }
    }
    return 0;
}

/* first element named `name` anywhere below `parent` (document order), 1 if found */
static int find_below(span parent, const char *name, span *content, int depth)
{
    const char *p = parent.b;
    span n, a, c;
    if (depth > MAX_XML_DEPTH)
        return 0;
    while (next_child(&p, parent.e, &n, &a, &c) == 1) {
        if (span_is(n, name)) {
            *content = c;
            return 1;
        }
        if (find_below(c, name, content, depth + 1))
            return 1;
    }
    return 0;
}

/* ---- key state (C2V) ------------------------------------------------------------------------ */

typedef struct {
    char *readable;      /* decoded <c2v> content */
    char *key_id;        /* key/id, or the id derived from the fingerprint */
    char *vendor_id;
    char *key_type;
    char *fingerprint;   /* NULL unless a host fingerprint */
    long update_counter;
    size_t id_at, id_len;           /* key/id content within readable */
    size_t counter_at, counter_len; /* key/update_counter content within readable */
} key_state;

static void state_free(key_state *s)
{
    free(s->readable);
    free(s->key_id);
    free(s->vendor_id);
    free(s->key_type);
    free(s->fingerprint);
    memset(s, 0, sizeof *s);
}

/* a 9-digit decimal key id computed from the 16 hex digits of a host fingerprint */
static char *id_from_fingerprint(const char *fp)
{
    unsigned long long v = strtoull(fp, NULL, 16);
    unsigned long fold = (unsigned long)((v >> 32) ^ (v & 0xFFFFFFFFULL));
    char text[16];
    snprintf(text, sizeof text, "%lu", 100000000UL + fold % 900000000UL);
    return dup_s(text);
}

/*
 * Reads a C2V. Returns ST_OK, or a status with the reason in `why` (ST_INVALID_KEY_CURRENT_STATE,
 * ST_INVALID_FINGERPRINT, ST_OUT_OF_MEMORY).
 */
static int state_parse(const char *c2v, key_state *out, const char **why)
{
    span n, a, root, hasp_attrs, hasp_content, vendor_attrs, c2v_text;
    span r_name, r_attrs, r_root, key, id, vendor, vid, counter, type, fp, outer_id, outer_vendor;
    size_t len;
    int bad, has_fp, i;
    char *end;

    memset(out, 0, sizeof *out);
    *why = "the current state is not well-formed XML";
    if (parse_doc(c2v, &n, &a, &root) < 0)
        return ST_INVALID_KEY_CURRENT_STATE;
    *why = "the current state has no <hasp_info> root";
    if (!span_is(n, "hasp_info"))
        return ST_INVALID_KEY_CURRENT_STATE;
    *why = "the current state has no <hasp> element";
    if (!find_child(root, "hasp", &hasp_content, &hasp_attrs))
        return ST_INVALID_KEY_CURRENT_STATE;
    if (!attr_get(hasp_attrs, "id", &outer_id))
        outer_id.b = outer_id.e = hasp_attrs.b;
    outer_vendor.b = outer_vendor.e = hasp_attrs.b;
    if (find_child(hasp_content, "vendor", NULL, &vendor_attrs))
        attr_get(vendor_attrs, "id", &outer_vendor);
    *why = "the current state has no <c2v> element";
    if (!find_child(root, "c2v", &c2v_text, NULL))
        return ST_INVALID_KEY_CURRENT_STATE;

    out->readable = b64_decode(c2v_text.b, c2v_text.e, &len, &bad);
    if (!out->readable) {
        *why = bad ? "the <c2v> content is not base64" : "out of memory";
        return bad ? ST_INVALID_KEY_CURRENT_STATE : ST_OUT_OF_MEMORY;
    }
    *why = "the decoded key state is not well-formed XML";
    if (strlen(out->readable) != len || parse_doc(out->readable, &r_name, &r_attrs, &r_root) < 0 ||
        !span_is(r_name, "hasp_info"))
        goto invalid;
    *why = "the decoded key state has no <key> element";
    if (!find_child(r_root, "key", &key, NULL))
        goto invalid;
    *why = "the decoded key state has no key <id>";
    if (!find_child(key, "id", &id, NULL))
        goto invalid;
    *why = "the decoded key state has no key <update_counter>";
    if (!find_child(key, "update_counter", &counter, NULL))
        goto invalid;
    *why = "the key <update_counter> is not a number";
    counter = trim(counter);
    if (counter.b == counter.e || !isdigit((unsigned char)*counter.b))
        goto invalid;
    out->update_counter = strtol(counter.b, &end, 10);
    if (end != counter.e || counter.e - counter.b > 9)
        goto invalid;
    out->counter_at = (size_t)(counter.b - out->readable);
    out->counter_len = (size_t)(counter.e - counter.b);

    vid.b = vid.e = NULL;
    if (find_child(key, "vendor", &vendor, NULL))
        find_child(vendor, "id", &vid, NULL);
    vid = vid.b ? trim(vid) : trim(outer_vendor);
    *why = "the current state has no vendor id";
    if (vid.b == vid.e)
        goto invalid;
    if (!find_child(key, "type", &type, NULL))
        type.b = type.e = key.b;

    id = trim(id);
    outer_id = trim(outer_id);
    has_fp = find_below(r_root, "host_fingerprint", &fp, 0);
    if (id.b == id.e) {
        *why = "the current state has neither a key id nor a host fingerprint";
        if (!has_fp)
            goto invalid;
        fp = trim(fp);
        if (fp.e - fp.b != 16) {
            *why = "the host fingerprint is not 16 hex digits";
            goto fingerprint;
        }
        for (i = 0; i < 16; i++) {
            if (!isxdigit((unsigned char)fp.b[i])) {
                *why = "the host fingerprint is not 16 hex digits";
                goto fingerprint;
            }
        }
        out->fingerprint = dup_span(fp);
        out->key_id = out->fingerprint ? id_from_fingerprint(out->fingerprint) : NULL;
    } else {
        *why = "the <hasp id> and the key <id> of the current state differ";
        if (outer_id.b != outer_id.e && !(outer_id.e - outer_id.b == id.e - id.b &&
                                          memcmp(outer_id.b, id.b, (size_t)(id.e - id.b)) == 0))
            goto invalid;
        out->key_id = dup_span(id);
    }
    out->id_at = (size_t)(id.b - out->readable);
    out->id_len = (size_t)(id.e - id.b);
    out->vendor_id = dup_span(vid);
    out->key_type = dup_span(trim(type));
    if (!out->key_id || !out->vendor_id || !out->key_type) {
        *why = "out of memory";
        state_free(out);
        return ST_OUT_OF_MEMORY;
    }
    return ST_OK;
invalid:
    state_free(out);
    return ST_INVALID_KEY_CURRENT_STATE;
fingerprint:
    state_free(out);
    return ST_INVALID_FINGERPRINT;
}

/* C2V text around a readable key state */
static char *c2v_wrap(const char *key_id, const char *vendor_id, const char *readable)
{
    buf o = { NULL, 0, 0, 0 };
    char *b64 = b64_encode((const unsigned char *)readable, strlen(readable));
    if (!b64)
        return NULL;
    buf_add(&o, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hasp_info>\n  <hasp id=\"");
    buf_add_attr(&o, key_id);
    buf_add(&o, "\"><vendor id=\"");
    buf_add_attr(&o, vendor_id);
    buf_add(&o, "\"/></hasp>\n  <c2v>");
    buf_add(&o, b64);
    buf_add(&o, "</c2v>\n</hasp_info>\n");
    free(b64);
    return buf_take(&o);
}

/* the state after the update: counter + 1 and, for a fingerprint, the new key id filled in */
static char *resulting_state(const key_state *s)
{
    buf o = { NULL, 0, 0, 0 };
    char counter[24];
    const char *r = s->readable;
    char *text, *c2v;
    snprintf(counter, sizeof counter, "%ld", s->update_counter + 1);
    if (s->fingerprint && s->id_at < s->counter_at) {
        buf_add_n(&o, r, s->id_at);
        buf_add(&o, s->key_id);
        buf_add_n(&o, r + s->id_at + s->id_len, s->counter_at - s->id_at - s->id_len);
        buf_add(&o, counter);
        buf_add(&o, r + s->counter_at + s->counter_len);
    } else if (s->fingerprint) {
        buf_add_n(&o, r, s->counter_at);
        buf_add(&o, counter);
        buf_add_n(&o, r + s->counter_at + s->counter_len, s->id_at - s->counter_at - s->counter_len);
        buf_add(&o, s->key_id);
        buf_add(&o, r + s->id_at + s->id_len);
    } else {
        buf_add_n(&o, r, s->counter_at);
        buf_add(&o, counter);
        buf_add(&o, r + s->counter_at + s->counter_len);
    }
    text = buf_take(&o);
    if (!text)
        return NULL;
    c2v = c2v_wrap(s->key_id, s->vendor_id, text);
    free(text);
    return c2v;
}

/* ---- sessions and errors ------------------------------------------------------------------ */

typedef struct {
    int handle; /* 0: slot free */
    int started;
    int license_type;
    char *vendor_code;
    char *definition; /* NULL when none was given */
    char *template_text;
    int has_state;
    key_state state;
    char error[ERROR_TEXT_SIZE];
} session;

static session sessions[MAX_SESSIONS];
static int next_handle = 1;
static char process_error[ERROR_TEXT_SIZE];
static volatile int big_lock;

/* one lock around every call: sessions, handles and the process error text stay consistent */
static void lock(void)
{
    while (__sync_lock_test_and_set(&big_lock, 1))
        sched_yield();
}

static void unlock(void)
{
    __sync_lock_release(&big_lock);
}

static session *find_session(int h)
{
    int i;
    if (h == 0)
        return NULL;
    for (i = 0; i < MAX_SESSIONS; i++)
        if (sessions[i].handle == h)
            return &sessions[i];
    return NULL;
}

static void session_reset_start(session *s)
{
    free(s->vendor_code);
    free(s->definition);
    s->vendor_code = s->definition = NULL;
    if (s->has_state)
        state_free(&s->state);
    s->has_state = 0;
    s->started = 0;
    s->license_type = 0;
}

/* records "text [status N]" for the session (if any) and the process, returns the status */
static int fail(session *s, int status, const char *fmt, ...)
{
    char text[ERROR_TEXT_SIZE - 32];
    va_list ap;
    va_start(ap, fmt);
    vsnprintf(text, sizeof text, fmt, ap);
    va_end(ap);
    snprintf(process_error, sizeof process_error, "%s [status %d]", text, status);
    if (s)
        memcpy(s->error, process_error, sizeof process_error);
    return status;
}

static const char *type_name(int t)
{
    switch (t) {
    case LT_NORMAL: return "normal";
    case LT_CLEAR_AND_NORMAL: return "clear and normal";
    case LT_FORMAT_AND_NORMAL: return "format and normal";
    case LT_PROVISIONAL: return "provisional";
    case LT_CLEAR_CLONE: return "clear clone";
    case LT_CLEAR_DISABLED_STATE: return "clear disabled state";
    case LT_VENDOR_AUTHORIZATION: return "vendor authorization";
    default: return NULL;
    }
}

/* the definition's <enforcement_type> text, or an empty span */
static span enforcement_type(const char *definition)
{
    span n, a, root, et = { NULL, NULL };
    if (definition && parse_doc(definition, &n, &a, &root) == 0 &&
        find_child(root, "enforcement_type", &et, NULL))
        return trim(et);
    et.b = et.e = definition;
    return et;
}

/* the next " or "-separated part of an enforcement type, 1 while there is one */
static int next_part(span *rest, span *part)
{
    const char *p = rest->b, *q;
    if (p >= rest->e)
        return 0;
    for (q = p; q < rest->e; q++) {
        if (q + 4 <= rest->e && isspace((unsigned char)q[0]) && tolower((unsigned char)q[1]) == 'o' &&
            tolower((unsigned char)q[2]) == 'r' && isspace((unsigned char)q[3]))
            break;
    }
    part->b = p;
    part->e = q;
    *part = trim(*part);
    rest->b = q < rest->e ? q + 4 : q;
    return 1;
}

/* ---- exported functions ------------------------------------------------------------------- */

int sntl_lg_initialize(const char *init_param, int *handle)
{
    int i;
    (void)init_param; /* accepted and unused, NULL included */
    lock();
    if (!handle) {
        i = fail(NULL, ST_INVALID_PARAMETER, "initialize: no place for the handle");
        unlock();
        return i;
    }
    for (i = 0; i < MAX_SESSIONS && sessions[i].handle != 0; i++)
        ;
    if (i == MAX_SESSIONS) {
        i = fail(NULL, ST_TOO_MANY_OPEN_HANDLES, "initialize: all %d sessions are open", MAX_SESSIONS);
        unlock();
        return i;
    }
    memset(&sessions[i], 0, sizeof sessions[i]);
    sessions[i].handle = next_handle;
    next_handle = next_handle == 0x7FFFFFFF ? 1 : next_handle + 1;
    while (find_session(next_handle)) /* never hand out a handle that is still open */
        next_handle = next_handle == 0x7FFFFFFF ? 1 : next_handle + 1;
    *handle = sessions[i].handle;
    unlock();
    return ST_OK;
}

int sntl_lg_cleanup(int *handle)
{
    session *s;
    int status = ST_OK;
    lock();
    if (!handle) {
        status = fail(NULL, ST_INVALID_PARAMETER, "cleanup: no handle given");
    } else if (!(s = find_session(*handle))) {
        status = fail(NULL, ST_INVALID_HANDLE, "cleanup: handle %d is not open", *handle);
    } else {
        session_reset_start(s);
        free(s->template_text);
        memset(s, 0, sizeof *s);
        *handle = 0;
    }
    unlock();
    return status;
}

int sntl_lg_start(int h, const char *start_scope, const char *vendor_code, int license_type,
                  const char *license_definition, const char *current_state)
{
    session *s;
    const char *why = NULL;
    int status;
    (void)start_scope; /* the callers always pass NULL */
    lock();
    s = find_session(h);
    if (!s) {
        status = fail(NULL, ST_INVALID_HANDLE, "start: handle %d is not open", h);
        goto done;
    }
    session_reset_start(s);
    if (!type_name(license_type)) {
        status = fail(s, ST_INVALID_PARAMETER, "start: unknown license type %d", license_type);
        goto done;
    }
    if (is_blank(vendor_code)) {
        status = fail(s, ST_INVALID_VENDOR_CODE, "start: no vendor code given");
        goto done;
    }
    if (is_blank(license_definition)) {
        license_definition = NULL;
    } else {
        span n, a, c;
        if (license_type == LT_CLEAR_CLONE || license_type == LT_CLEAR_DISABLED_STATE ||
            license_type == LT_VENDOR_AUTHORIZATION) {
            status = fail(s, ST_LICENSE_DEFINITION_NOT_ALLOWED,
                          "start: a %s update takes no license definition", type_name(license_type));
            goto done;
        }
        if (parse_doc(license_definition, &n, &a, &c) < 0) {
            status = fail(s, ST_INVALID_LICENSE_DEFINITION,
                          "start: the license definition is not well-formed XML");
            goto done;
        }
    }
    if (!license_definition && (license_type == LT_NORMAL || license_type == LT_CLEAR_AND_NORMAL ||
                                license_type == LT_PROVISIONAL)) {
        status = fail(s, ST_NOTHING_TO_GENERATE,
                      "start: a %s license needs a license definition", type_name(license_type));
        goto done;
    }
    if (is_blank(current_state)) {
        if (license_type == LT_FORMAT_AND_NORMAL || license_type == LT_CLEAR_CLONE ||
            license_type == LT_CLEAR_DISABLED_STATE || license_type == LT_VENDOR_AUTHORIZATION) {
            status = fail(s, ST_KEY_CURRENT_STATE_MISSING,
                          "start: a %s update needs the key's current state (C2V)",
                          type_name(license_type));
            goto done;
        }
    } else {
        status = state_parse(current_state, &s->state, &why);
        if (status != ST_OK) {
            fail(s, status, "start: %s", why);
            goto done;
        }
        s->has_state = 1;
        if (s->state.fingerprint && license_definition) {
            /* a fingerprint stands for a key of its <type>: the definition has to allow it */
            span rest = enforcement_type(license_definition), part;
            int allowed = rest.b == rest.e; /* no enforcement type given: nothing to compare */
            while (!allowed && next_part(&rest, &part))
                allowed = span_is_nocase(part, s->state.key_type);
            if (!allowed) {
                span et = enforcement_type(license_definition);
                status = fail(s, ST_INCOMPATIBLE_ENFORCEMENT_TYPE,
                              "start: enforcement type '%.*s' does not allow a %s key",
                              (int)(et.e - et.b), et.b, s->state.key_type);
                session_reset_start(s);
                goto done;
            }
        }
    }
    s->vendor_code = dup_s(vendor_code);
    s->definition = license_definition ? dup_s(license_definition) : NULL;
    if (!s->vendor_code || (license_definition && !s->definition)) {
        session_reset_start(s);
        status = fail(s, ST_OUT_OF_MEMORY, "start: out of memory");
        goto done;
    }
    s->license_type = license_type;
    s->started = 1;
    status = ST_OK;
done:
    unlock();
    return status;
}

int sntl_lg_generate_license(int h, const char *generation_scope, char **license, char **resulting)
{
    session *s;
    buf u = { NULL, 0, 0, 0 };
    char type_text[16], *update, *b64 = NULL, *v2c = NULL, *state = NULL;
    const char *def;
    int status;
    (void)generation_scope; /* the callers always pass NULL */
    lock();
    s = find_session(h);
    if (!s) {
        status = fail(NULL, ST_INVALID_HANDLE, "generate: handle %d is not open", h);
        goto done;
    }
    if (!license) {
        status = fail(s, ST_INVALID_PARAMETER, "generate: no place for the license");
        goto done;
    }
    if (!s->started) {
        status = fail(s, ST_INVALID_API_CALL_SEQUENCE, "generate: start was not called");
        goto done;
    }
    if (!s->has_state) {
        status = fail(s, ST_KEY_CURRENT_STATE_MISSING,
                      "generate: the key's current state (C2V) or a host fingerprint is needed");
        goto done;
    }

    /* the update: <update license_type vendor_id [host_fingerprint]>definition</update> */
    def = s->definition ? s->definition : "";
    if (strncmp(def, "<?xml", 5) == 0 && strchr(def, '>')) /* no XML declaration inside <update> */
        def = strchr(def, '>') + 1;
    snprintf(type_text, sizeof type_text, "%d", s->license_type);
    buf_add(&u, "<update license_type=\"");
    buf_add(&u, type_text);
    buf_add(&u, "\" vendor_id=\"");
    buf_add_attr(&u, s->state.vendor_id);
    buf_add(&u, "\"");
    if (s->state.fingerprint) {
        buf_add(&u, " host_fingerprint=\"");
        buf_add_attr(&u, s->state.fingerprint);
        buf_add(&u, "\"");
    }
    buf_add(&u, ">");
    buf_add(&u, def);
    buf_add(&u, "</update>");
    update = buf_take(&u);
    if (update)
        b64 = b64_encode((const unsigned char *)update, strlen(update));
    free(update);
    if (b64) {
        buf o = { NULL, 0, 0, 0 };
        buf_add(&o, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<hasp_info>\n  <hasp id=\"");
        buf_add_attr(&o, s->state.key_id);
        buf_add(&o, "\"/>\n  <v2c>");
        buf_add(&o, b64);
        buf_add(&o, "</v2c>\n</hasp_info>\n");
        v2c = buf_take(&o);
        free(b64);
    }
    if (v2c && resulting)
        state = resulting_state(&s->state);
    if (!v2c || (resulting && !state)) {
        free(v2c);
        free(state);
        status = fail(s, ST_OUT_OF_MEMORY, "generate: out of memory");
        goto done;
    }
    *license = v2c;
    if (resulting)
        *resulting = state;
    status = ST_OK;
done:
    unlock();
    return status;
}

int sntl_lg_get_info(int h, int info_type, char **info)
{
    session *s;
    int status = ST_OK;
    lock();
    s = find_session(h);
    if (!info) {
        status = fail(s, ST_INVALID_PARAMETER, "get_info: no place for the text");
    } else if (info_type == INFO_LAST_ERROR_MESSAGE) {
        /* answers even without a session: then the process's last error, or "" */
        *info = dup_s(s ? s->error : process_error);
        if (!*info)
            status = ST_OUT_OF_MEMORY;
    } else if (info_type != INFO_CAPABLE_DEVICES) {
        status = fail(s, ST_INVALID_PARAMETER, "get_info: unknown info type %d", info_type);
    } else if (!s) {
        status = fail(NULL, ST_INVALID_HANDLE, "get_info: handle %d is not open", h);
    } else if (!s->started) {
        status = fail(s, ST_INVALID_API_CALL_SEQUENCE, "get_info: start was not called");
    } else {
        /* one line per key type the definition's enforcement type allows */
        static const char *const hl[] = { "HL-NetTime-250+", "HL-NetTime-50", "HL-NetTime-10",
                                          "HL-Net-250+", "HL-Net-50+", "HL-Net-10", "HL-Time",
                                          "HL-Max", "HL-Max-Micro", "HL-Drive", "HL-Express-Card",
                                          "HL-Pro" };
        span et = enforcement_type(s->definition), rest = et, part;
        buf o = { NULL, 0, 0, 0 };
        size_t i;
        while (next_part(&rest, &part)) {
            if (span_is_nocase(part, "HL")) {
                for (i = 0; i < sizeof hl / sizeof hl[0]; i++) {
                    buf_add(&o, hl[i]);
                    buf_add(&o, "\n");
                }
            } else if (span_is_nocase(part, "SL-AdminMode")) {
                buf_add(&o, "SL-AdminMode\n");
            } else if (span_is_nocase(part, "SL-UserMode")) {
                buf_add(&o, "SL-UserMode\n");
            }
        }
        if (o.failed) {
            free(o.p);
            status = fail(s, ST_OUT_OF_MEMORY, "get_info: out of memory");
        } else if (o.len == 0) {
            free(o.p);
            status = fail(s, ST_INFO_EMPTY, "get_info: no capable device for enforcement type '%.*s'",
                          (int)(et.e - et.b), et.b ? et.b : "");
        } else {
            *info = o.p;
        }
    }
    unlock();
    return status;
}

int sntl_lg_decode_current_state(int h, const char *vendor_code, const char *current_state,
                                 char **readable)
{
    session *s;
    key_state st;
    const char *why;
    int status;
    lock();
    s = find_session(h);
    if (!s) {
        status = fail(NULL, ST_INVALID_HANDLE, "decode: handle %d is not open", h);
    } else if (!readable) {
        status = fail(s, ST_INVALID_PARAMETER, "decode: no place for the text");
    } else if (is_blank(vendor_code)) {
        status = fail(s, ST_INVALID_VENDOR_CODE, "decode: no vendor code given");
    } else if (is_blank(current_state)) {
        status = fail(s, ST_KEY_CURRENT_STATE_MISSING, "decode: no current state (C2V) given");
    } else if ((status = state_parse(current_state, &st, &why)) != ST_OK) {
        fail(s, status, "decode: %s", why);
    } else {
        *readable = st.readable; /* handed over: freed by sntl_lg_free_memory */
        st.readable = NULL;
        state_free(&st);
    }
    unlock();
    return status;
}

int sntl_lg_apply_template(int h, const char *license_template)
{
    session *s;
    int status = ST_OK;
    lock();
    s = find_session(h);
    if (!s) {
        status = fail(NULL, ST_INVALID_HANDLE, "apply_template: handle %d is not open", h);
    } else if (!license_template) {
        status = fail(s, ST_INVALID_PARAMETER, "apply_template: no template given");
    } else {
        char *copy = dup_s(license_template);
        if (!copy) {
            status = fail(s, ST_OUT_OF_MEMORY, "apply_template: out of memory");
        } else {
            free(s->template_text); /* stored, not used further */
            s->template_text = copy;
        }
    }
    unlock();
    return status;
}

int sntl_lg_get_version(int *major, int *minor, int *build, int *patch)
{
    if (!major || !minor || !build || !patch) {
        lock();
        fail(NULL, ST_INVALID_PARAMETER, "get_version: no place for the version");
        unlock();
        return ST_INVALID_PARAMETER;
    }
    *major = VERSION_MAJOR;
    *minor = VERSION_MINOR;
    *build = VERSION_BUILD;
    *patch = VERSION_PATCH;
    return ST_OK;
}

void sntl_lg_free_memory(void *p)
{
    free(p);
}
