/*
 * Fixes ResponseData's type parameter to a string-to-string map, giving a concrete class.
 */
package com.dallalor.zenratia.net

class ResponseMapData : ResponseData<HashMap<String, String>>()
