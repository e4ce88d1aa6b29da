/*
 * The two query kinds. QueryLoader picks the URI, the filter column and the sort order from this.
 */
package query;

/** What a music query loader lists. */
public enum QueryType {
    ALl_TRACK, GENERE
}
