package androidx.databinding;

/** What the data binding compiler generates: the mappers of the module packages. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lanvozo.common.DataBinderMapperImpl());
        addMapper(new com.lanvozo.login.DataBinderMapperImpl());
    }
}
