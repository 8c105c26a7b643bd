/*
 * An empty Serializable model type: it declares no fields or methods, so it carries no state.
 */
package com.zalrodor.mayanksinghal.rentlal.model;

import java.io.Serializable;

public class CurrentLocation implements Serializable {
}
