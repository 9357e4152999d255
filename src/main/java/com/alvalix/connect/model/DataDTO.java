/*
 * Empty model class declaring no fields or methods of its own.
 */
package com.alvalix.connect.model;

public class DataDTO {
}
