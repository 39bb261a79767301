package com.prirero.android.utils;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.module.kotlin.KotlinModule;

/**
 * The app's one Jackson mapper: unknown JSON fields are ignored, and Kotlin data classes are read
 * through their constructors.
 */
public class ObjectMapperFactory {

    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .registerModule(new KotlinModule());

    public static ObjectMapper getObjectMapper() {
        return OBJECT_MAPPER;
    }
}
