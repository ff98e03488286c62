package android.databinding;

/** Generated per app by the data-binding compiler: DataBindingUtil's static init does new DataBinderMapperImpl(). */
public class DataBinderMapperImpl extends MergedDataBinderMapper {
  DataBinderMapperImpl() {
    addMapper(new com.quanetia.android.module.workbench.DataBinderMapperImpl());
  }
}
