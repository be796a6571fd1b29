/*
 * Declares PAGESIZE, a top-level constant of 15 that the whole package can use.
 */
package com.hjq.base

const val PAGESIZE = 15
