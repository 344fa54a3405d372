package com.wellara.trivia.connection.core;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Pipeline handlers carrying this annotation are removed when the connection shuts down.
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface RemoveOnShutdown {
}
