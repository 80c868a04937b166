// Plays the SDK's ad script against the preload layer. SERVER is the address of the served folder.
var HYPRPreloadController = {
    cachedVastOfferWithDirective: function (ad, directive) {
        console.log("cachedVastOfferWithDirective " + JSON.stringify(ad) + " directive " + JSON.stringify(directive));
    }
};
var HYPRRequestParameterManager = {
    updateVastCacheState: function (state) {
        console.log("updateVastCacheState " + JSON.stringify(state));
        // The MRAID preloads below ran before the media arrived: drop the rewarded placement's view.
        HYPRCacheListener.clearPreloadedMraid("rewarded");
    }
};

var mraid = { url: SERVER + "mraid.html", attributes: { identifier: "mraid-1", page_hold_seconds: 2 } };
HYPRCacheListener.onMraidOfferToPreload(JSON.stringify(mraid), "interstitial", 30, JSON.stringify({ frame: "catalog" }));
HYPRCacheListener.onMraidOfferToPreload(JSON.stringify(mraid), "rewarded", 30, "{}");
// The harmless mistake: an MRAID ad without its attributes is reported and changes nothing.
HYPRCacheListener.onMraidOfferToPreload(JSON.stringify({ url: SERVER + "mraid.html" }), "banner", 30, "{}");

// Start from an empty VAST cache: the answer tells whether it held anything.
console.log("resetVastCache answered " + HYPRCacheListener.resetVastCache());

function state(id, mediaAssetURL) {
    return JSON.stringify({
        identifier: id, url: SERVER + "vast.xml", last_parse_date: "2026-12-16",
        tag_parse_failures: 0, tag_download_failures: 0, vastJSONString: "{\"ad\":\"" + id + "\"}",
        mediaAssetURL: mediaAssetURL, media_download_failures: 0
    });
}
var ad = JSON.stringify({ id: "offer-1", vast_tag_url: SERVER + "vast.xml" });
HYPRCacheListener.retrieveVastOffer(ad);
HYPRCacheListener.cacheVastAssetForOffer("offer-1", SERVER + "media.txt", true);
HYPRCacheListener.commitVastOffer(state("offer-1", SERVER + "media.txt"), "offer-1");
HYPRCacheListener.retrieveVastOffer(ad);

HYPRCacheListener.commitVastOffer(state("offer-2", null), "offer-2");
HYPRCacheListener.removeVastOffer("offer-2");

HYPRCacheListener.preloadPortraitImage(SERVER + "close.png", 10, 10, true);
HYPRCacheListener.preloadUIImage(SERVER + "close.png", 50, 50, 1.5, false, 0, 0);
