package com.torlevia.brandpos.network.model.request;

/**
 * Empty request body for endpoints that take no fields.
 */
public final class EmptyRequest {
}
