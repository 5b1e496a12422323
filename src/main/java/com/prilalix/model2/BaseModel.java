/*
 * Declares an empty public class with no fields or methods.
 */
package com.prilalix.model2;

public class BaseModel {
}
