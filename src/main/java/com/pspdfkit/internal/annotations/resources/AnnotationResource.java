package com.pspdfkit.internal.annotations.resources;

/**
 * Where the content of an annotation (such as a stamp's image) comes from when its document doesn't hold it;
 * see {@link com.pspdfkit.internal.annotations.InternalAnnotation#getAnnotationResource()}.
 */
public interface AnnotationResource {
}
