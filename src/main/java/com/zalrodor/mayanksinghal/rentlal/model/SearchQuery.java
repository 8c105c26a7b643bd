/*
 * An empty model type with no fields or methods; unlike CurrentLocation, it is not Serializable.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

public class SearchQuery {
}
