package com.pspdfkit.internal.annotations.actions

/**
 * A reference to a widget annotation, either by its object and generation numbers,
 * or by the name of its form field.
 */
class AnnotationReference {
    /** The name of the target form field. Null for widget annotation references by object number. */
    val fieldName: String?

    /** Object number of widget annotation. 0 for form element references. */
    val objectNumber: Int

    /** Generation number of widget annotation. 0 for form element references. */
    val generationNumber: Int

    /**
     * Either fieldName is set with zero numbers, or it is null and the numbers identify the
     * widget; toString picks its form from fieldName alone.
     */
    constructor(fieldName: String?, objectNumber: Int, generationNumber: Int) {
        this.fieldName = fieldName
        this.objectNumber = objectNumber
        this.generationNumber = generationNumber
    }

    /** Creates a new reference to a form element with the specified name. */
    constructor(fieldName: String) : this(fieldName, 0, 0)

    /** Creates a new reference to a widget annotation with the specified object and generation numbers. */
    constructor(objectNumber: Int, generationNumber: Int) : this(null, objectNumber, generationNumber)

    /**
     * The generation number is not compared, so two widget references differing only in generation
     * are equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AnnotationReference) return false

        if (objectNumber != other.objectNumber) return false
        if (fieldName != other.fieldName) return false

        return true
    }

    /**
     * Uses the same fields as equals, so equal references always share a hash code; generation
     * number is left out.
     */
    override fun hashCode(): Int {
        var result = objectNumber
        result = 31 * result + (fieldName?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return if (fieldName != null) {
            "FormElement(fieldName=$fieldName)"
        } else {
            "Annotation(objectNumber=$objectNumber,generationNumber=$generationNumber)"
        }
    }
}
