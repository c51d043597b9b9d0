/*
 * Declares no methods, so implementing it requires nothing.
 */
package com.ralrodor.face.projector.interfaces;

public interface ProjectorListener {
}
