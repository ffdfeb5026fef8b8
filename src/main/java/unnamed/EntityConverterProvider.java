/*
 * Looks up the cupboard EntityConverter for a class by forwarding each request to the wrapped
 * EntityConverterSource.
 */
package unnamed;

import nl.qbusict.cupboard.convert.EntityConverter;

public class EntityConverterProvider {
    public final EntityConverterSource converterSource;

    public EntityConverterProvider(EntityConverterSource converterSource) {
        this.converterSource = converterSource;
    }

    public <T> EntityConverter<T> getConverter(Class<T> clazz) {
        return converterSource.getEntityConverter(clazz);
    }
}
