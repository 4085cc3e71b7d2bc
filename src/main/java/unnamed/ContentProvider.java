package unnamed;

/**
 * @Desc 为弹窗关闭回调提供内容
 */
public interface ContentProvider {
    Object getContent();
}
