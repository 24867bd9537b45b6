package androidx.databinding;

/** What the data binding compiler generates: the mappers of the module packages. */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
    DataBinderMapperImpl() {
        addMapper(new com.lanvozo.common.DataBinderMapperImpl());
        addMapper(new com.lanvozo.login.DataBinderMapperImpl());
        addMapper(new com.lanvozo.home.DataBinderMapperImpl());
        addMapper(new com.lanvozo.mine.DataBinderMapperImpl());
        addMapper(new com.lanvozo.message.DataBinderMapperImpl());
        addMapper(new com.lanvozo.dynamic.DataBinderMapperImpl());
    }
}
